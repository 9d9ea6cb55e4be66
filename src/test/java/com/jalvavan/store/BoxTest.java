/*
 * Checks the box screens for a logged-in shop: opening a box by plain or AES code, counting its
 * products, refusing another shop's box or an unknown code, and listing count differences.
 */
package com.jalvavan.store;

import static com.jalvavan.store.QueryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.jalvavan.store.activity.*;
import com.jalvavan.store.util.AES;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BoxTest extends StoreTestBase {

	/** Enters a box code on the box screen and returns the box screen it opens, or null. */
	private BoxChaxunActivity openBox(BoxActivity box, String code) throws Exception {
		enter(box, R.id.erweima, code);
		// A finishing box screen means it accepted the code and started the contents screen; an
		// alert means it refused, so null is returned.
		waitFor(() -> box.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
		if (!box.isFinishing()) {
			return null;
		}
		Intent next = shadowOf(box).getNextStartedActivity();
		BoxChaxunActivity contents = Robolectric.buildActivity(BoxChaxunActivity.class, next).setup().get();
		waitDialogs();
		return contents;
	}

	/** Enters a product code on the box contents and answers the counted number. */
	static void count(BoxChaxunActivity contents, String code, int counted) throws Exception {
		enter(contents, R.id.editText1, code);
		// Entering a code on the box contents opens a dialog asking for the counted number, and
		// its view is the EditText filled here.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(String.valueOf(counted));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitDialogs();
	}

	@Test
	public void aBoxOfThisShopIsShownStoredAndCounted() throws Exception {
		login("S01", "111111", false);
		BoxChaxunActivity contents = openBox(Robolectric.setupActivity(BoxActivity.class), "B1001");
		// Shop S01 gets price type 1, so rows show code, name, quantity, counted, price and
		// amount, e.g. 2 × 199 = 398 and 4 × 49.5 = 198.
		assertEquals("1", contents.getIntent().getStringExtra("jiage_type"));
		assertEquals(Arrays.asList("P1001 羊毛衫 2 0 199 398", "P1003 手套 4 0 49.5 198"),
				rows(contents, R.id.recordListtView));
		assertEquals("总数量:6\t清点数量:0", text(contents, R.id.total));

		count(contents, "P1003", 3);
		assertEquals("数量更新成功", ShadowToast.getTextOfLatestToast());
		// The counted P1003 row now comes first, with 3 of 4 counted, and the counted total
		// becomes 3.
		assertEquals("P1003 手套 4 3 49.5 198", rows(contents, R.id.recordListtView).get(0));
		assertEquals("总数量:6\t清点数量:3", text(contents, R.id.total));

		ShadowAlertDialog.reset();
		enter(contents, R.id.editText1, "P1002");
		// A code that is not in the box gives only a toast and no counting dialog.
		assertEquals("商品P1002不在此箱中", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		assertTrue(pressBack(contents));
		assertEquals(BoxActivity.class.getName(), started(contents));
	}

	@Test
	public void anEncryptedCodeIsDecryptedAndTheSameCodeIsNotQueriedTwice() throws Exception {
		login("S01", "111111", false);
		BoxActivity box = Robolectric.setupActivity(BoxActivity.class);
		// An AES cipher of the box code is accepted, and the plain code B1001 is passed on in the
		// cn extra.
		BoxChaxunActivity contents = openBox(box, AES.encrypt("B1001"));
		assertEquals("B1001", contents.getIntent().getStringExtra("cn"));
		int requests = server.requests.size();
		enter(box, R.id.erweima, "B1001");
		waitFor(() -> true);
		// Entering the code that was just opened again sends no new request.
		assertEquals(requests, server.requests.size());
	}

	@Test
	public void aShopOfUnitTypeOneSeesNoPrices() throws Exception {
		login("S02", "111111", false);
		BoxChaxunActivity contents = openBox(Robolectric.setupActivity(BoxActivity.class), "B2001");
		// Shop S02 gets price type 0, so the price and amount cells are hidden and rows keep four
		// values.
		assertEquals("0", contents.getIntent().getStringExtra("jiage_type"));
		assertEquals(Arrays.asList("P1001 羊毛衫 6 0"), rows(contents, R.id.recordListtView));
	}

	@Test
	public void anotherShopsBoxOrAnUnknownBoxIsRefusedAndMayBeRetried() throws Exception {
		login("S01", "111111", false);
		BoxActivity box = Robolectric.setupActivity(BoxActivity.class);
		assertNull(openBox(box, "B2001"));
		assertEquals("箱号:B2001 不属于门店S01!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		int requests = server.requests.size();
		// Unlike an opened box, a refused code may be entered again and is sent to the server
		// again.
		assertNull(openBox(box, "B2001"));
		assertTrue(server.requests.size() > requests);

		ShadowAlertDialog.reset();
		assertNull(openBox(box, "B9999"));
		assertEquals("箱号:B9999不存在!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void boxDifferencesListUncountedAndMiscountedRowsOfTheDate() throws Exception {
		login("S01", "111111", false);
		BoxChaxunActivity contents = openBox(Robolectric.setupActivity(BoxActivity.class), "B1001");
		count(contents, "P1001", 2);
		// P1001 is fully counted at 2 of 2, while P1003 has only 1 of 4.
		count(contents, "P1003", 1);

		BoxDifferCxActivity differ = Robolectric.setupActivity(BoxDifferCxActivity.class);
		differ.findViewById(R.id.btn1).performClick();
		// Only the miscounted P1003 is listed; the total 4 is that row's quantity, not its
		// shortfall of 3.
		assertEquals(Arrays.asList("P1003 手套 4 1"), rows(differ, R.id.recordListtView));
		assertEquals("差异总数量:4", text(differ, R.id.total));

		((EditText) differ.findViewById(R.id.editText1)).setText("");
		differ.findViewById(R.id.btn1).performClick();
		assertEquals("日期不能为空", ShadowToast.getTextOfLatestToast());
	}
}
