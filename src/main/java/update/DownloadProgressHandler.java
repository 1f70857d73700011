/*
 * Applies progress messages on the thread that owns the handler, with msg.what holding the
 * percent. Each message redraws the shared notification's bar under the same fixed id. A value of
 * 100 removes the notification.
 */
package update;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

import cn.mmb.link.R;

class DownloadProgressHandler extends Handler {
	final BackgroundService service;
	final Notification notification;
	
	DownloadProgressHandler(BackgroundService service, Notification notification){
		this.service = service;
		this.notification = notification;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		notification.contentView.setProgressBar(R.id.progress_bar, 100, msg.what, false);
		service.notificationManager.notify(1938494555, notification);
		if (msg.what == 100) {
			service.notificationManager.cancel(1938494555);
		}
	}
}
