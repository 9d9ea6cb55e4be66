/*
 * Tests the version screen and the password-change screen against the StubServer. version() writes
 * VERSIONCODE and TYPE into the server's version record before opening the screen, then runs the
 * main looper until the screen shows the server's version, so each check sees the answer its test
 * set. The installed version reads as 1. The password tests fill the three fields through fill()
 * and read the outcome from toasts, from the activity the screen starts, and from later logins.
 */
package com.jalvavan.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalvavan.store.activity.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VersionPasswordTest extends StoreTestBase {

	private VersionActivity version(String code, String type) throws Exception {
		server.data.getAsJsonObject("version").addProperty("VERSIONCODE", code);
		server.data.getAsJsonObject("version").addProperty("TYPE", type);
		VersionActivity version = Robolectric.setupActivity(VersionActivity.class);
		// The new-version text stays empty until the background check has answered, so waiting on
		// it places the assertions after that answer.
		waitFor(() -> text(version, R.id.new_version_textview).length() > 0);
		return version;
	}

	@Test
	public void versionScreenDownloadsOnlyANewerVersion() throws Exception {
		// A server version equal to the installed 1 means no download, only a toast.
		VersionActivity current = version("1", "0");
		assertEquals("1", text(current, R.id.at_version_textview));
		current.findViewById(R.id.downLoadButton).performClick();
		assertEquals("当前已经是最新版本无需升级", ShadowToast.getTextOfLatestToast());

		VersionActivity newer = version("3", "0");
		assertEquals("3", text(newer, R.id.new_version_textview));
		newer.findViewById(R.id.downLoadButton).performClick();
		// With version 3, which is newer, the button starts an ACTION_VIEW intent for the apk URL
		// instead of downloading inside the app.
		Intent download = shadowOf(newer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.shop.example/app/store.apk", download.getDataString());
		assertEquals(newer.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
		newer.findViewById(R.id.button_return).performClick();
		assertEquals(MainActivity.class.getName(), started(newer));
	}

	@Test
	public void aNewerRequiredVersionReturnsToLogin() throws Exception {
		// TYPE 1 with a newer version 2: Back is handled (pressBack returns true) and goes to the
		// login screen rather than the menu.
		VersionActivity version = version("2", "1");
		assertTrue(pressBack(version));
		assertEquals(LoginActivity.class.getName(), started(version));
	}

	@Test
	public void withoutTheServersAnswerDownloadStaysOffAndReturnGoesToTheMenu() throws Exception {
		// With the server stopped, the version check fails. Uncaught exceptions on any thread are
		// collected, so a crash in the check's thread fails the empty-list assertion instead of
		// being lost.
		server.stop();
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			VersionActivity version = Robolectric.setupActivity(VersionActivity.class);
			assertFalse(version.findViewById(R.id.downLoadButton).isEnabled());
			// Joins each running VersionActivity.VersionThread, so its work, and any failure, has
			// happened before the checks.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof VersionActivity.VersionThread) {
					thread.join();
				}
			}
			// A single looper pass runs whatever the finished thread posted back to the main
			// thread.
			waitFor(() -> true);
			assertEquals(new ArrayList<Throwable>(), crashes);
			assertEquals("", text(version, R.id.new_version_textview));
			assertFalse(version.findViewById(R.id.downLoadButton).isEnabled());
			assertTrue(pressBack(version));
			assertEquals(MainActivity.class.getName(), started(version));
		} finally {
			// Restores the default handler so later tests report their own thread crashes
			// normally.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	private static void fill(PasswordChangeActivity screen, String old, String new1, String new2) {
		((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.newpassword)).setText(new1);
		((EditText) screen.findViewById(R.id.newpassword2)).setText(new2);
		screen.findViewById(R.id.submit).performClick();
	}

	@Test
	public void passwordChecksRunInOrderAndSendNothing() throws Exception {
		PasswordChangeActivity screen = Robolectric.setupActivity(PasswordChangeActivity.class);
		// Each case fills just enough to pass the checks before it, so the toast names the next
		// check: old empty, new empty, confirm empty, new and confirm unequal, then old equal to
		// new.
		String[][] cases = { { "", "", "", "旧密码不能为空" }, { "1", "", "", "新密码不能为空" },
				{ "1", "2", "", "确认新密码不能为空" }, { "1", "2", "3", "新密码和确认新密码不一致" },
				{ "1", "1", "1", "旧密码和新密码不能相同" } };
		for (String[] c : cases) {
			fill(screen, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// All five refusals happen on the device; not one request reaches the server.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void aChangedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		login("S01", "111111", false);
		PasswordChangeActivity screen = Robolectric.setupActivity(PasswordChangeActivity.class);
		// The change is sent for the logged-in S01. The server replaces that user's stored
		// password, so the logins below see the new one.
		fill(screen, "111111", "333333", "333333");
		waitFor(screen::isFinishing);
		assertEquals(MainActivity.class.getName(), started(screen));

		// The old password is now refused, so the login screen stays open; the new one logs in and
		// finishes it.
		assertFalse(login("S01", "111111", false).isFinishing());
		assertTrue(login("S01", "333333", false).isFinishing());
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
		login("S01", "111111", false);
		PasswordChangeActivity screen = Robolectric.setupActivity(PasswordChangeActivity.class);
		// The server answers a wrong old password with bool false and the message 旧密码错误. The
		// screen shows that message as it is and stays open.
		fill(screen, "000000", "333333", "333333");
		waitDialogs();
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
