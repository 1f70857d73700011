/*
 * Launcher screen: with a network it starts the update check on a new thread, otherwise it shows
 * the network settings dialog.
 */
package cn.mmb.link;

import android.app.Activity;
import android.os.Bundle;

import update.HttpUtil;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (HttpUtil.isNetworkAvailable(this)) {
			// 检查更新会阻塞在网络上, 放到后台线程
			new Thread(new UpdateCheckRunnable(this)).start();
		} else {
			HttpUtil.showNetworkSettingsDialog(this);
		}
	}
}
