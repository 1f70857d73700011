/*
 * Blocking HTTP helpers for the update flow. downloadFile streams a URL to external storage and
 * reports whole-percent progress to a Handler; openStream and requestJson return a raw stream or a
 * parsed JSON value. The other methods check connectivity and prompt for network settings. The
 * fetch methods never throw: failures are printed and turned into a null result, so callers must
 * check for null.
 */
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONTokener;

/**
 * The helper class to start a http request
 */
public class HttpUtil {
	/**
	 * <pre>
	 * The function allows download a file from url
	 * 
	 * 参数说明
	 * @param url 代表从哪个URL地址下载文件
	 * @param fileName 代表存在sdcard上的文件名
	 * @param downloadHandler 用来跟踪下载进度
	 * @return 下载的文件, 下载失败时为 null
	 * </pre>
	 */
	public static File downloadFile(String url, String fileName,
			Handler downloadHandler) {
		File folder = new File("//sdcard");// sd卡路径 
		if (!folder.exists()) {
			folder.mkdir();// 目录不存在时,创建目录
		}
		File filenew = new File("//sdcard//" + fileName);// 输出文件
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();

			// This is -1 when the server sends no content length.
			int totalSize = conn.getContentLength();// 文件总大小

			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(filenew);

			byte[] buf = new byte[1024];

			conn.connect();
			int prePercent = 0;

			if (conn.getResponseCode() < 400) {
				int sumSize = 0;
				int readSize = 0;

				// 开始读数据
				while ((readSize = is.read(buf)) > 0) {
					sumSize += readSize;// 已经下载的数据大小

					// 父线程更新进度
					int newPercent = (int) (sumSize * 100L / totalSize);
					// Only a rising whole percent is sent, so a read that moves from 25.0 to 25.4
					// posts nothing.
					if (newPercent > prePercent) {
						downloadHandler.sendEmptyMessage(newPercent);
						prePercent = newPercent;
					}

					fos.write(buf, 0, readSize);
				}
				// With a length of -1 every computed percent is negative and none is sent, so this
				// single 100 is the only progress message.
				if (totalSize <= 0) {// 不知道文件总大小时, 下载完成才到100
					downloadHandler.sendEmptyMessage(100);
				}
			} else {
				Log.i("time", "time exceed");
			}

			conn.disconnect();
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while connecting, reading or writing returns null instead of the file.
			return null;
		}

		return filenew;
	}

	/**
	 * <pre>
	 * The function open input stream at url
	 * 
	 * 参数说明
	 * @param url 需要读取内容的地址
	 * @return InputStream the input stream of the url
	 * </pre>
	 */
	public static synchronized InputStream openStream(String url) {
		// Stays null when the URL is malformed or connecting fails, so the caller gets null rather
		// than an exception.
		InputStream is = null;
		try {
			URL myUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myUrl
					.openConnection();
			// 设置超时间为5秒
			conn.setConnectTimeout(5 * 1000);
			// 设置从主机读取数据超时
			conn.setReadTimeout(5 * 1000);

			conn.connect();
			is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * <pre>
	 * The function can fetch the object response from the url
	 * 
	 * 参数说明
	 * @param url 需要访问的http请求
	 * @param postBody post请求访问的内容
	 * @param isPostMethod 用来标识是否使用Post请求
	 * </pre>
	 */
	public static synchronized Object requestJson(String url, String postBody,
			boolean isPostMethod) {
		// Stays null unless the status is exactly 200 and the body parses.
		Object jsonValue = null;

		try {
			URL myUrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) myUrl
					.openConnection();
			conn.setReadTimeout(5 * 1000);

			if (isPostMethod) {
				conn.setRequestMethod("POST");
			}

			// doOutput must be enabled before getOutputStream is called to write the body.
			if (postBody != null) {
					conn.setDoOutput(true);
				OutputStreamWriter osw = new OutputStreamWriter(conn
						.getOutputStream());

				osw.write(postBody);
				osw.flush();
				osw.close();
			}

			if (200 == conn.getResponseCode()) {
				StringBuilder json = new StringBuilder(256);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				String line = null;
				// Lines are joined with no separator, which JSON allows because newlines are only
				// whitespace between tokens.
				while ((line = reader.readLine()) != null) {
					json.append(line);
				}
				reader.close();

				JSONTokener jsonParser = new JSONTokener(json.toString());
				// nextValue returns whatever the top-level value is (object, array, string or
				// number), hence the Object return type.
				jsonValue = jsonParser.nextValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonValue;
	}
	
	public static synchronized boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();

		// No active network at all, as in airplane mode, counts as unavailable.
		return info == null ? false : info.isAvailable();
	}

	 public static void showNetworkSettingsDialog(Context context) {
		// NetworkSettingsListener handles the positive button, and the negative button only
		// dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new NetworkSettingsListener(context))
				.setNegativeButton("取消", new DismissClickListener()).show();
	}
}
