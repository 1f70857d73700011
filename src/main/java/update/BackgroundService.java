/*
 * Runs an update download as a started service: each start intent gives a version code and a URL.
 * startDownload posts a notification with a progress bar and binds a DownloadProgressHandler to
 * that notification. It then starts a worker thread running DownloadRunnable. onCreate must have
 * fetched the notification manager before any start.
 */
package update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.mmb.link.R;

public class BackgroundService extends Service {
	/** 下载进度处理器 */
	public Handler downloadHandler;

	// 创建通知
	NotificationManager notificationManager;

	private void startDownload(String fileName, String fileUrl) {
		String text = "开始下载 " + fileName;

		// 创建要出现在通知栏里的信息
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, text,
				System.currentTimeMillis());
		// 这是一个关联RemoteView 的Mode.
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.notification_progress_bar);

		// 在通知中显示进度条, 初始进度为0
		notification.contentView.setProgressBar(R.id.progress_bar, 100, 0,
				false);

		Intent emptyIntent = new Intent();
		/* 按下后链接到空的IntentActivity */
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// DownloadProgressHandler uses this same fixed id to redraw and then cancel the
		// notification.
		notificationManager.notify(1938494555, notification);
		/*
		 * 要传两个参数一个id 一个notification了, 使用同一个id 的notification会取替上一个notif
		 * , 这点不像activity ,要多加注意
		 */

		downloadHandler = new DownloadProgressHandler(this, notification);
		// 启动线程开始执行

		Thread td = new Thread(new DownloadRunnable(this, fileUrl, fileName));
		td.setName("ClientDownloadThread");
		td.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {// 服务被系统杀死后重启时没有 intent
			return;
		}
		// The version code becomes the file name, so code "2.3" gives "2.3.apk".
		startDownload(intent.getStringExtra("code") + ".apk",
				intent.getStringExtra("fileUrl"));
	}
}
