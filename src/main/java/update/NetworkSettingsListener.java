/*
 * Click listener for the network settings dialog: any click opens the system wireless settings
 * with the context it was built with, ignoring the button index.
 */
package update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class NetworkSettingsListener implements DialogInterface.OnClickListener {
	final Context context;

	NetworkSettingsListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		// 打开系统的网络设置
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
