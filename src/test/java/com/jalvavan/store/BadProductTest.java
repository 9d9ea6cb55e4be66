/*
 * Drives the bad-product feedback screens under Robolectric against the test server for shop S01:
 * listing, deleting an open row after confirming, refusing handled rows, and adding a scanned
 * feedback that the reopened list then shows.
 */
package com.jalvavan.store;

import static com.jalvavan.store.QueryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvavan.store.activity.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BadProductTest extends StoreTestBase {

	/**
	 * Starts the list screen and waits for its dialogs to settle before any rows are read.
	 */
	private BadProductActivity list() throws Exception {
		BadProductActivity list = Robolectric.setupActivity(BadProductActivity.class);
		waitDialogs();
		return list;
	}

	@Test
	public void theShopsFeedbackIsListedAndAnOpenRowDeleted() throws Exception {
		login("S01", "111111", false);
		BadProductActivity list = list();
		// Rows read code, date, remark and state; the newer date comes first, and state 0 marks
		// the open row that can be deleted.
		assertEquals(Arrays.asList("P1002 2026-12-01 开线 0", "P1001 2026-11-20 污渍 1"), rows(list, R.id.recordListtView));

		((ListView) list.findViewById(R.id.recordListtView)).performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除条码：【P1002】？", shadowOf(ask).getMessage().toString());
		// Confirming deletes P1002, and the list reloads to the one handled row.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		waitDialogs();
		assertEquals(Arrays.asList("P1001 2026-11-20 污渍 1"), rows(list, R.id.recordListtView));
	}

	@Test
	public void aHandledRowCannotBeDeleted() throws Exception {
		login("S01", "111111", false);
		BadProductActivity list = list();
		// Cleared first so the null check sees only a dialog this click would open; row 1 has
		// state 1.
		ShadowAlertDialog.reset();
		((ListView) list.findViewById(R.id.recordListtView)).performItemClick(null, 1, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewFeedbackIsSavedAndListedAsOpen() throws Exception {
		login("S01", "111111", false);
		BadProductActivity list = list();
		list.findViewById(R.id.bad_product_add).performClick();
		BadProductAddActivity add = Robolectric.buildActivity(BadProductAddActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Submitting with no code must toast and send no request, so the request count stays the
		// same.
		int requests = server.requests.size();
		add.findViewById(R.id.submit).performClick();
		assertEquals("条码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.requests.size());

		add.findViewById(R.id.scan).performClick();
		// Answers the scan screen the add screen started, passing the code in the result extra.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "P1003"));
		((EditText) add.findViewById(R.id.imageurl)).setText("http://image.store.example/p1003.png");
		((EditText) add.findViewById(R.id.remarks)).setText("脱线");
		add.findViewById(R.id.submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());

		// After submitting, the add screen starts the list again, and that intent builds the new
		// list.
		BadProductActivity again = Robolectric.buildActivity(BadProductActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		waitDialogs();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The new row comes third, dated by the device clock and still open.
		assertEquals("P1003 " + today + " 脱线 0", rows(again, R.id.recordListtView).get(2));
	}
}
