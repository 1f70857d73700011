/*
 * Asks the server for its latest version and shows a dialog that can start the download service.
 * The reply must be a version number and a URL separated by one tab. checkUpdate must run on a
 * thread without a Looper, because showUpdateDialog prepares one and then runs it.
 */
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import cn.mmb.link.LinkApp;

import app.util.codec.channel.ChannelCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UpdateChecker {
	/**
	 * Computed once from LinkApp.channel and reused for every later check.
	 */
	private static String channelId = null;
	
	static String readStream(InputStream inStream) throws IOException  {
    	
    	
    	BufferedReader in = new BufferedReader(new InputStreamReader(inStream));  
    	StringBuffer buffer = new StringBuffer();  
    	String line = "";  
    	while ((line = in.readLine()) != null){  
    	  buffer.append(line);  
    	} 
    	
    	return buffer.toString();
    }

	public static void checkUpdate(Context context) {
		if(channelId == null) {
			channelId = ChannelCodec.encode(String.valueOf(LinkApp.channel));
		}
		
		InputStream is = HttpUtil.openStream("http://update.example/icoupdate.jsp?fr="+channelId);
		
		String result;
		try {
			// A null stream from openStream makes this throw, and the catch below absorbs it.
			result = readStream(is);//获取服务器端返回的版本信息
			is.close();
			String[] fields = result.split("\t");
			// For example, a reply of version 2.3, a tab and a URL shows the dialog when the
			// current version is 2.2; any other field count or an unparsable number does nothing.
			if(fields.length == 2 && Double.parseDouble(fields[0]) > LinkApp.version) {
				showUpdateDialog(context, fields[0], fields[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showUpdateDialog(Context context,
			String code, String fileUrl) {
		// Looper.prepare throws if this thread already has a looper, and loop() blocks this thread
		// for as long as that looper runs.
		Looper.prepare();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(
				"检查更新").setMessage("天天抢低价发布新版本了哦，新版本有更多超值优惠，建议您更新！");
		builder.setPositiveButton("确定",
				new UpdateConfirmListener(context, code, fileUrl));
		builder.setNegativeButton("取消", new CancelClickListener());
		builder.show();
		Looper.loop();
	}
}
