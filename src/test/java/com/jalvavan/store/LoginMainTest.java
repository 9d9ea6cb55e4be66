/*
 * Covers logging in as a shop clerk or a manager, the server's refusals, the forced version check,
 * and the main menu's groups, screens and exit prompt. Shop lists are read back from the local
 * database and login choices from the shop_info preferences.
 */
package com.jalvavan.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalvavan.store.activity.*;
import com.jalvavan.store.service.DBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginMainTest extends StoreTestBase {

	/**
	 * Collects the shop codes that DBService lists from local storage.
	 */
	private static List<String> shopCodes() {
		List<String> codes = new ArrayList<String>();
		for (HashMap<String, Object> shop : new DBService(RuntimeEnvironment.getApplication()).listShops("shop_code")) {
			codes.add(shop.get("shop_code").toString());
		}
		return codes;
	}

	@Test
	public void clerkAndManagerLogInToTheirShops() throws Exception {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("shop_info", Context.MODE_PRIVATE);
		// The code is typed in lower case, yet S01 is stored, and the login starts the main
		// screen.
		LoginActivity clerk = login("s01", "111111", false);
		assertEquals(MainActivity.class.getName(), shadowOf(clerk).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList("S01"), shopCodes());
		assertEquals("S01", sp.getString("unit_code", null));
		// select_role is 0 for the clerk login and 1 when the manager flag is set.
		assertEquals("0", sp.getString("select_role", null));

		LoginActivity manager = login("M01", "222222", true);
		assertEquals(MainActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		// After the manager login the stored list becomes both shops, S01 and S02.
		assertEquals(Arrays.asList("S01", "S02"), shopCodes());
		assertEquals("M01", sp.getString("unit_code", null));
		assertEquals("1", sp.getString("select_role", null));
	}

	@Test
	public void wrongPasswordOrRoleShowsTheServersMessage() throws Exception {
		assertFalse(login("S01", "999999", false).isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A clerk code with the manager flag gets the same server message as a wrong password, and
		// the screen stays open.
		assertFalse(login("S01", "111111", true).isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyUsernameSendsNothing() throws Exception {
		// A blank username is refused on the device, so no request reaches the server.
		login("  ", "111111", false);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void newerRequiredVersionOpensTheVersionScreen() throws Exception {
		// A required version code 2 with type 1 sends the login to the version screen instead of
		// the main one.
		server.data.getAsJsonObject("version").addProperty("VERSIONCODE", "2");
		server.data.getAsJsonObject("version").addProperty("TYPE", "1");
		LoginActivity login = login("S01", "111111", false);
		assertEquals(VersionActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anErrorWithoutAMessageStillEndsTheLoginWait() throws Exception {
		// Failing with an error that has no message must still dismiss the wait dialog, as checked
		// below.
		server.data.add("version", new JsonObject());
		exceptionDetails(false);
		assertFalse(login("S01", "111111", false).isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mainMenuShowsItsGroupsAndOpensEachScreen() throws Exception {
		login("S01", "111111", false);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).getNextStartedActivity(); // the login's own start of MainActivity
		assertEquals("恋惠门店主页(S01)", text(main, R.id.TITLE_TEXT));
		ListView list = (ListView) main.findViewById(R.id.group_list);
		ListAdapter adapter = list.getAdapter();
		List<String> headers = new ArrayList<String>();
		List<Class<?>> opened = new ArrayList<Class<?>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Disabled items are group headers, so their text is collected instead of clicking
			// them.
			if (!adapter.isEnabled(i)) {
				headers.add(((android.widget.TextView) adapter.getView(i, null, list).findViewById(R.id.item_text)).getText().toString());
				continue;
			}
			list.performItemClick(null, i, i);
			android.content.Intent next = shadowOf(main).getNextStartedActivity();
			// null records an item that starts no screen; any dialog it opened is reset before the
			// next click.
			opened.add(next == null ? null : Class.forName(next.getComponent().getClassName()));
			ShadowAlertDialog.reset();
		}
		assertEquals(Arrays.asList("收货", "盘点", "功能", "条码", "系统"), headers);
		// Sixteen menu items in order, where the four nulls open no screen.
		assertEquals(Arrays.<Class<?>>asList(LingshouActivity.class, KucunActivity.class, BoxActivity.class,
				BoxDifferCxActivity.class, JalvavanProductInfoActivity.class, CollectActivity.class, UploadActivity.class,
				UploadReturnActivity.class, null, null, PrintActivity.class, BadProductActivity.class, null, null,
				VersionActivity.class, PasswordChangeActivity.class), opened);

		// Back on the main screen is consumed and asks whether to leave the app.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出系统？", shadowOf(exit).getMessage().toString());
	}
}
