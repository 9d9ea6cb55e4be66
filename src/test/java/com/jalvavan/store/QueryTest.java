/*
 * Exercises the query screens: retail totals per day with their sale lines, product stock across
 * shops with its picture, and product info coloured by status. It checks empty inputs, empty
 * answers and a stopped server, and its rows helper is also imported by the box and bad-product
 * tests.
 */
package com.jalvavan.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvavan.store.activity.*;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class QueryTest extends StoreTestBase {

	/** Each shown row of the list as its values joined by spaces. */
	static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh from the adapter, with no view to reuse.
			View row = adapter.getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < ((android.view.ViewGroup) row).getChildCount(); c++) {
				View cell = ((android.view.ViewGroup) row).getChildAt(c);
				// Hidden cells are skipped, which is how rows without prices shrink to four
				// values; every child is cast to TextView.
				if (cell.getVisibility() == View.VISIBLE) {
					line.append(c == 0 ? "" : " ").append(((TextView) cell).getText());
				}
			}
			rows.add(line.toString());
		}
		return rows;
	}

	@Test
	public void retailSumsPerDayThenItsSaleLinesAndBack() throws Exception {
		login("M01", "222222", true);
		LingshouActivity retail = Robolectric.setupActivity(LingshouActivity.class);
		Spinner spinner = (Spinner) retail.findViewById(R.id.spinner);
		// The manager's spinner lists both shops as code-name.
		assertEquals("S01-东门店", spinner.getItemAtPosition(0));
		assertEquals("S02-西门店", spinner.getItemAtPosition(1));

		retail.findViewById(R.id.start_date).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePickerStart)).updateDate(2026, 11, 1);
		((DatePicker) picker.findViewById(R.id.datePickerEnd)).updateDate(2026, 11, 2);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitDialogs();
		assertEquals("2026-12-01", text(retail, R.id.start_date));
		assertEquals("2026-12-02", text(retail, R.id.end_date));

		retail.findViewById(R.id.chaxun).performClick();
		waitDialogs();
		// Each day row shows date, quantity and amount; the totals are 3 + 3 = 6 and 447.50 +
		// 267.00 = 714.50.
		assertEquals(Arrays.asList("2026-12-01 3 447.50", "2026-12-02 3 267.00"), rows(retail, R.id.recordListtView));
		assertEquals("总数量:6\t总金额:714.50", text(retail, R.id.total));

		retail.findViewById(R.id.rlb_dtl).performClick();
		// The detail screen opens for shop S01, the spinner's first entry.
		Intent toDetail = shadowOf(retail).getNextStartedActivity();
		assertEquals("S01", toDetail.getStringExtra("shop_code"));
		LingshouDtlActivity detail = Robolectric.buildActivity(LingshouDtlActivity.class, toDetail).setup().get();
		waitDialogs();
		// Sale lines add up per day, e.g. 398.00 + 49.50 = 447.50 on the first day.
		assertEquals(Arrays.asList("2026-12-01 R0001 P1001 2 398.00", "2026-12-01 R0002 P1003 1 49.50",
				"2026-12-02 R0003 P1002 3 267.00"), rows(detail, R.id.recordListtView));
		assertEquals("总数量:6\t总金额:714.50", text(detail, R.id.total));

		assertTrue(pressBack(detail));
		// Back from detail starts the retail screen again with the dates, which reloads its two
		// rows.
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals("2026-12-01", back.getStringExtra("start_date"));
		LingshouActivity again = Robolectric.buildActivity(LingshouActivity.class, back).setup().get();
		waitDialogs();
		assertEquals(2, rows(again, R.id.recordListtView).size());
	}

	@Test
	public void aFailedRetailQueryShowsNoneOfThePreviousResults() throws Exception {
		login("S01", "111111", false);
		Intent toDetail = new Intent();
		// Both screens run the same steps; the first pass fills the intent with the dates and shop
		// that the detail screen reads.
		for (Class<? extends Activity> screen : Arrays.asList(LingshouActivity.class, LingshouDtlActivity.class)) {
			Activity retail = Robolectric.buildActivity(screen, toDetail).setup().get();
			((TextView) retail.findViewById(R.id.start_date)).setText("2026-12-01");
			((TextView) retail.findViewById(R.id.end_date)).setText("2026-12-02");
			retail.findViewById(R.id.chaxun).performClick();
			waitDialogs();
			assertTrue(rows(retail, R.id.recordListtView).size() > 0);
			// With the server stopped, the next query fails and must clear the earlier rows and
			// totals.
			server.stop();
			retail.findViewById(R.id.chaxun).performClick();
			waitDialogs();
			assertEquals(0, rows(retail, R.id.recordListtView).size());
			assertEquals("总数量:0\t总金额:0", text(retail, R.id.total));
			assertEquals("无数据", ShadowToast.getTextOfLatestToast());
			// A new server replaces the stopped one for the second screen.
			server = new StubServer(80);
			toDetail.putExtra("start_date", "2026-12-01").putExtra("end_date", "2026-12-02").putExtra("shop_code", "S01");
		}
	}

	@Test
	public void retailNeedsBothDatesAndSaysWhenNothingWasSold() throws Exception {
		login("S01", "111111", false);
		LingshouActivity retail = Robolectric.setupActivity(LingshouActivity.class);
		int before = server.requests.size();
		// With no dates the query is refused before any request.
		retail.findViewById(R.id.chaxun).performClick();
		assertEquals("开始日期和结束日期不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.requests.size());

		((TextView) retail.findViewById(R.id.start_date)).setText("2025-01-01");
		((TextView) retail.findViewById(R.id.end_date)).setText("2025-01-31");
		retail.findViewById(R.id.chaxun).performClick();
		waitDialogs();
		// A month with no sales gives no rows, a toast and zero totals.
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		assertEquals("总数量:0\t总金额:0", text(retail, R.id.total));
	}

	@Test
	public void stockOfAScannedProductInEveryShopWithItsPicture() throws Exception {
		login("M01", "222222", true);
		KucunActivity stock = Robolectric.setupActivity(KucunActivity.class);
		stock.findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(stock).getNextStartedActivity();
		// Scanning starts the zxing capture screen, and its result extra carries the code.
		assertEquals("com.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
		shadowOf(stock).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6901000000011"));
		waitDialogs();
		// One row per shop: code, name and two numbers.
		assertEquals(Arrays.asList("S01 东门店 5 3", "S02 西门店 2 2"), rows(stock, R.id.recordListtView));
		final SmartImageView picture = (SmartImageView) stock.findViewById(R.id.product_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		waitFor(() -> picture.getDrawable() != null);
		// The picture is fetched from the server at the product's image path.
		assertTrue(server.requests.contains("/p1001.png"));
	}

	@Test
	public void stockOfAProductNoShopHoldsShowsNoData() throws Exception {
		login("S01", "111111", false);
		KucunActivity stock = Robolectric.setupActivity(KucunActivity.class);
		enter(stock, R.id.erweima, "P1002");
		waitDialogs();
		assertEquals(0, rows(stock, R.id.recordListtView).size());
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		// With no rows the picture is hidden, not loaded.
		assertEquals(View.INVISIBLE, stock.findViewById(R.id.product_image).getVisibility());
	}

	@Test
	public void aProductWithoutPictureOrAFailedQueryHidesThePreviousProduct() throws Exception {
		login("M01", "222222", true);
		KucunActivity stock = Robolectric.setupActivity(KucunActivity.class);
		View picture = stock.findViewById(R.id.product_image);
		enter(stock, R.id.erweima, "P1001");
		waitDialogs();
		assertEquals(View.VISIBLE, picture.getVisibility());
		enter(stock, R.id.erweima, "P1002");
		waitDialogs();
		assertEquals(Arrays.asList("S02 西门店 7 6"), rows(stock, R.id.recordListtView));
		// P1002 has no picture, so the one shown for P1001 is hidden.
		assertEquals(View.INVISIBLE, picture.getVisibility());

		enter(stock, R.id.erweima, "P1001");
		waitDialogs();
		// Stopping the server after a product with a picture checks that a failed query also hides
		// it.
		server.stop();
		enter(stock, R.id.erweima, "P1002");
		waitDialogs();
		assertEquals(0, rows(stock, R.id.recordListtView).size());
		assertEquals(View.INVISIBLE, picture.getVisibility());
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productInfoColoursTheAnswer() throws Exception {
		login("S01", "111111", false);
		JalvavanProductInfoActivity info = Robolectric.setupActivity(JalvavanProductInfoActivity.class);
		TextView message = (TextView) info.findViewById(R.id.product_info);
		// Each case holds a code, the expected answer and the name of its colour resource: green
		// for on sale, red for discontinued, blue for unknown.
		String[][] cases = { { "P1001", "2026冬季款,在售", "green" }, { "P1002", "2024款,已停售", "red" },
				{ "X999", "商品不存在", "blue" } };
		for (String[] c : cases) {
			enter(info, R.id.erweima, c[0]);
			waitDialogs();
			assertEquals(c[0], text(info, R.id.prod_code));
			assertEquals(c[1], message.getText().toString());
			// The colour is looked up by resource name and compared with the text colour.
			int colour = info.getResources().getIdentifier(c[2], "color", info.getPackageName());
			assertEquals(info.getResources().getColor(colour), message.getCurrentTextColor());
		}
	}

	@Test
	public void productInfoShowsAnErrorAsAToast() throws Exception {
		login("S01", "111111", false);
		JalvavanProductInfoActivity info = Robolectric.setupActivity(JalvavanProductInfoActivity.class);
		server.stop();
		enter(info, R.id.erweima, "P1001");
		waitDialogs();
		// A stopped server gives a connection error whose text contains refused, shown as a toast,
		// and leaves the answer empty.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
		assertEquals("", text(info, R.id.product_info));
	}
}
