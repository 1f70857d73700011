/*
 * Reads the channel meta-data and the versionName of the app's own package once at process start,
 * into static fields that other code reads later.
 */
package cn.mmb.link;

import android.app.Application;
import android.content.pm.PackageManager;

public class LinkApp extends Application {
	/** 渠道号, 取自清单的 meta-data channel */
	public static int channel;
	/** 当前版本号, 取自清单的 versionName */
	public static double version;

	@Override
	public void onCreate() {
		super.onCreate();
		PackageManager pm = getPackageManager();
		try {
			channel = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt("channel");
			version = Double.parseDouble(pm.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
