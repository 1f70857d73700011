/*
 * Starts MainActivity under Robolectric and polls for the newest AlertDialog, then prints its
 * title, message and both button labels. UpdateTest reuses launch to get the dialog that it
 * asserts on.
 */
package cn.mmb.link;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The start: launches the launcher Activity as Android would, and prints the dialog the user sees. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Launches MainActivity and waits up to the given time for a dialog; null when none showed. */
	static AlertDialog launch(long millis) throws InterruptedException {
		Robolectric.setupActivity(MainActivity.class);
		// Polls every 50 ms until the deadline. The update check runs on its own thread, so the
		// dialog may appear only after setupActivity has returned.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void start() throws InterruptedException {
		AlertDialog dialog = launch(10000);
		// When no dialog appears within 10 seconds, as when there is no newer version, the test
		// only prints a note and passes.
		if (dialog == null) {
			System.out.println("No dialog showed.");
			return;
		}
		System.out.println("[" + shadowOf(dialog).getTitle() + "] " + shadowOf(dialog).getMessage());
		System.out.println("[" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
				+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
	}
}
