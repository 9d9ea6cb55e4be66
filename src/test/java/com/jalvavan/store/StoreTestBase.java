package com.jalvavan.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jalvavan.store.activity.LoginActivity;
import com.jalvavan.store.activity.R;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.lang.management.ManagementFactory;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * Each test gets a fresh stub server (from the seed) on port 80, which stubs/hosts maps the app's
 * hosts to, and the app's two sounds known to the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(80);
		for (int raw : new int[] { R.raw.alarm, R.raw.success }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.jalvavan.store.activity/" + raw),
					new ShadowMediaPlayer.MediaInfo());
		}
	}

	@After
	public void stopServer() {
		server.stop();
		exceptionDetails(true);
	}

	/** Off, the JVM's own null-pointer errors carry no message, as on runtimes that give none. */
	protected static void exceptionDetails(boolean on) {
		ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class)
				.setVMOption("ShowCodeDetailsInExceptionMessages", String.valueOf(on));
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Logs in through the login screen and returns it once it has finished. */
	protected LoginActivity login(String username, String password, boolean manager) throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((RadioButton) login.findViewById(manager ? R.id.dianzhang : R.id.dianyuan)).setChecked(true);
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Waits until the latest dialog (the screens' progress dialogs) has been dismissed. */
	public static void waitDialogs() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Types the text into the field and presses Enter, as a user or the scanner does. */
	protected static void enter(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The class name of the screen the activity started last, or null. */
	protected static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	protected static boolean pressBack(Activity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
