/*
 * Robolectric tests of the update flow against a local stubs.UpdateServer. Each test writes a temp
 * folder holding the APK bytes and a small JSON file, then starts the server on a free port and
 * sets it as the HTTP proxy, so requests to update.example reach it. Tests then launch
 * MainActivity, click the dialog buttons and poll for started services or activities. They also
 * check the downloaded file, the notifications and the server's request log. The @After method
 * stops the server, so every test calls serve first.
 */
package cn.mmb.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.UpdateServer;
import update.BackgroundService;
import update.HttpUtil;
import update.UpdateChecker;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The same array is served as link.apk and later compared with the downloaded file, so a test
	 * that fills it must do so before serve.
	 */
	final byte[] apk = new byte[5000];
	HttpServer server;
	File folder;

	/**
	 * version is the first field of the icoupdate.jsp reply: "2.0" is expected to bring the
	 * new-version dialog, while "1.0" and "2.0\t1" are expected to bring none.
	 */
	void serve(String version) throws Exception {
		folder = Files.createTempDirectory("update").toFile();
		Files.write(new File(folder, "link.apk").toPath(), apk);
		Files.write(new File(folder, "a.json").toPath(), "{\"v\":1}".getBytes());
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		server = UpdateServer.start(0, folder, version, "link.apk");
		// HTTP requests that honour the JVM proxy settings, whatever their host, now go to the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** The next service (or activity) that the app started, waiting a bounded time. */
	static Intent started(boolean service) throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Each round idles the main looper so posted work runs. 200 rounds of 50 ms bound the wait
		// at about 10 seconds, after which null is returned.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = service ? app.getNextStartedService() : app.getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	static void waitDismissed(AlertDialog dialog) throws InterruptedException {
		// Idles the main looper until the dialog closes, for up to about 10 seconds, and fails if
		// it is still showing.
		for (int i = 0; i < 200 && dialog.isShowing(); i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
	}

	@Test
	public void updateCheckOffersNewerVersion() throws Exception {
		serve("2.0");
		PrintStream out = System.out;
		ByteArrayOutputStream requests = new ByteArrayOutputStream();
		// The server prints each request line to System.out, so output is captured during launch.
		// The finally block restores the stream even if launch throws.
		System.setOut(new PrintStream(requests, true));
		AlertDialog dialog;
		try {
			dialog = Launch.launch(20000);
		} finally {
			System.setOut(out);
		}
		assertEquals("检查更新", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新版本"));
		String fr = Base64.getUrlEncoder().withoutPadding().encodeToString("1001".getBytes());
		// The test expects channel 1001, whose unpadded URL-safe Base64 is MTAwMQ. The newline
		// makes sure the logged request ends right after it.
		assertTrue(requests.toString(), requests.toString().contains("/icoupdate.jsp?fr=" + fr + "\n"));
	}

	@Test
	public void confirmDownloadsAndInstalls() throws Exception {
		// Fills the array with seeded random bytes, so the content comparison is repeatable and
		// not made only on zeros.
		new java.util.Random(1).nextBytes(apk);
		serve("2.0");
		Launch.launch(20000).getButton(BUTTON_POSITIVE).performClick();
		// The positive click should start BackgroundService with the version as "code" and the APK
		// address from the server reply as "fileUrl".
		Intent intent = started(true);
		assertEquals("2.0", intent.getStringExtra("code"));
		assertEquals("http://update.example/link.apk", intent.getStringExtra("fileUrl"));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// Running the service by hand with that intent starts the download. Exactly one
		// notification is showing right after startCommand.
		Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
		assertEquals(1, notifications.size());
		// The installer activity starts once the download ends. Idling the main looper afterwards
		// lets the notification be cleared.
		Intent install = started(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
		// The expected download path is //sdcard/ plus the code and ".apk", here 2.0.apk.
		File file = new File("//sdcard/2.0.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		file.delete();
		// a failed download installs nothing; a sticky restart (null intent) doesn't crash
		new File(folder, "link.apk").delete();
		Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 2).get()
				.onStartCommand(null, Service.START_FLAG_RETRY, 3);
		// Waits for the threads with this name, so the final check runs after their downloads end.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("ClientDownloadThread")) {
				thread.join();
			}
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void declineDownloadsNothing() throws Exception {
		serve("2.0");
		AlertDialog dialog = Launch.launch(20000);
		// Declining must dismiss the dialog and start no service.
		dialog.getButton(BUTTON_NEGATIVE).performClick();
		waitDismissed(dialog);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void noNetworkOffersSettings() throws Exception {
		serve("2.0");
		// With no active network, the launch is expected to show the settings dialog instead of
		// checking for updates.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlertDialog dialog = Launch.launch(5000);
		assertEquals("网络设置提示", shadowOf(dialog).getTitle());
		dialog.getButton(BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started(false).getAction());
		// The dialog is shown again so that the negative button can be checked for dismissing it.
		dialog.show();
		dialog.getButton(BUTTON_NEGATIVE).performClick();
		waitDismissed(dialog);
	}

	@Test
	public void requestJsonGetsAndPosts() throws Exception {
		serve("1.0");
		// The second call passes the body "q=1" and true. Both calls return the object parsed from
		// a.json, and a path the server lacks, answered with 404, gives null.
		assertEquals(1, ((JSONObject) HttpUtil.requestJson("http://update.example/a.json", null, false)).getInt("v"));
		assertEquals(1, ((JSONObject) HttpUtil.requestJson("http://update.example/a.json", "q=1", true)).getInt("v"));
		assertNull(HttpUtil.requestJson("http://update.example/none.json", null, false));
	}

	/** Runs the update check as the app does and asserts that it ended with no dialog. */
	static void assertNoDialog(Activity activity) throws InterruptedException {
		// Runs the check on a thread, as MainActivity does. The 10-second join bounds a stuck
		// check, and the isAlive assertion then fails the test.
		Thread thread = new Thread(new UpdateCheckRunnable(activity));
		thread.start();
		thread.join(10000);
		assertFalse(thread.isAlive());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noDialogWhenNotNewerMalformedOrUnreachable() throws Exception {
		serve("1.0");
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		assertNoDialog(activity);
		server.stop(0);
		// A reply with an extra tab-separated field must also bring no dialog.
		serve("2.0\t1");
		assertNoDialog(activity);
		server.stop(0);
		// The server is stopped, so the request cannot connect; the check, here on the test
		// thread, must return without showing a dialog.
		UpdateChecker.checkUpdate(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
