/*
 * Downloads the update file for BackgroundService off the main thread, passing along the service's
 * downloadHandler, then asks the system to open the file as an APK package.
 */
package update;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class DownloadRunnable implements Runnable {
	final BackgroundService service;
	final String fileUrl;
	final String fileName;

	DownloadRunnable(BackgroundService service, String fileUrl, String fileName) {
		this.service = service;
		this.fileUrl = fileUrl;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		File file = HttpUtil.downloadFile(fileUrl, fileName, service.downloadHandler);
		// A null file means the download gave nothing; then nothing is installed, which the test
		// with the deleted APK checks.
		if (file == null) {
			return;
		}
		// 下载完成, 交给安装程序
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because a Service context, not an Activity, starts this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}
}
