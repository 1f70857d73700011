/*
 * Runs UpdateChecker.checkUpdate with the given context, so the check can run off the main thread.
 */
package cn.mmb.link;

import android.content.Context;

import update.UpdateChecker;

final class UpdateCheckRunnable implements Runnable {
	final Context context;

	UpdateCheckRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		UpdateChecker.checkUpdate(context);
	}
}
