/*
 * Drives the stock-take screens end to end under Robolectric against the StubServer: logging in,
 * downloading product codes through the main menu, scanning codes on the collect screen, then
 * uploading or exporting what was collected. Most tests start from collect(), which logs in as S01
 * and downloads the products, because the collect screen refuses codes that are not in the local
 * product table. Results are read back from toasts, from the server's recorded requests and data,
 * from the exported workbook, or from a fresh DBService. The last two tests use DBService
 * directly: one checks that a failing batch save keeps nothing, the other that a version-1
 * database file is brought up to the current columns.
 */
package com.jalvavan.store;

import static com.jalvavan.store.QueryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jalvavan.store.activity.*;
import com.jalvavan.store.entity.Box;
import com.jalvavan.store.entity.Product;
import com.jalvavan.store.entity.Stock;
import com.jalvavan.store.service.DBService;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StockTakeTest extends StoreTestBase {

	/** Taps the main menu row with this label and confirms its question, if it asks one. */
	static void menu(MainActivity main, String label) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.group_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is asked for a fresh row view (null convertView) only to read its label. A
			// row counts only when it is enabled and its text matches exactly, so a disabled row
			// with the same text is passed over.
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_text);
			if (list.getAdapter().isEnabled(i) && text.getText().toString().equals(label)) {
				// Clearing the dialog record first means any dialog found after the click was
				// opened by this click and not left over from an earlier step. A null result means
				// the row acted at once without asking.
				ShadowAlertDialog.reset();
				list.performItemClick(null, i, i);
				AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
				if (confirm != null) {
					confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
					// Waits until the latest dialog is gone or hidden, so the caller can read the
					// toast that the confirmed work left.
					waitDialogs();
				}
				return;
			}
		}
		// Reached only when no enabled row carries the label, so a renamed or disabled menu entry
		// fails the test here instead of silently doing nothing.
		throw new AssertionError("no menu row " + label);
	}

	/** Logs in as S01, downloads the products and collects the given codes. */
	private CollectActivity collect(String... codes) throws Exception {
		login("S01", "111111", false);
		// The download has to come before scanning: without it every code would be refused as
		// unknown, like X1 in the collecting test.
		menu(Robolectric.setupActivity(MainActivity.class), "下载条码");
		CollectActivity collect = Robolectric.setupActivity(CollectActivity.class);
		for (String code : codes) {
			// Each code is typed and Enter is pressed, as a scan would be. Unknown codes only give
			// a toast and are not counted.
			enter(collect, R.id.erweima, code);
		}
		return collect;
	}

	/**
	 * A new DBService on the application context for each call; the tests use it to read back what
	 * the screens stored.
	 */
	private static DBService db() {
		return new DBService(RuntimeEnvironment.getApplication());
	}

	@Test
	public void downloadPagesThroughTheProductsAndCleanEmptiesThem() throws Exception {
		login("S01", "111111", false);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		menu(main, "下载条码");
		// The server answers prod_code_shop.action with the products numbered from the start field
		// to the end field. A total of 3 in the toast with two page requests shows that the
		// download went past its first request before it stopped.
		assertEquals("数据下载成功,3", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.requests.stream().filter(p -> p.equals("/shop/prod_code_shop.action")).count());
		// The lookup by barcode 6901000000035 returns prod_id 1003, so findProduct matches
		// barcodes as well as product codes.
		assertEquals("1003", db().findProduct("6901000000035").getProd_id());

		menu(main, "清空条码");
		assertEquals("数据清空成功", ShadowToast.getTextOfLatestToast());
		// After clearing, even the product code P1003 is no longer found.
		assertNull(db().findProduct("P1003"));
	}

	@Test
	public void collectingCountsKnownCodesAndSetsATypedQuantity() throws Exception {
		CollectActivity collect = collect("6901000000011", "P1001", "P1003");
		// 6901000000011 is the barcode of P1001, so it and P1001 add up on one row: P1001 gets 2
		// and P1003 gets 1, for a total of 3. P1003, scanned last, is listed first.
		assertEquals(Arrays.asList("P1003 1", "P1001 2"), rows(collect, R.id.recordListtView));
		assertEquals("总数:3", text(collect, R.id.total));

		enter(collect, R.id.erweima, "X1");
		// An unknown code gives only this toast; the total stays at 3.
		assertEquals("条码X1不存在,请先下载条码", ShadowToast.getTextOfLatestToast());
		assertEquals("总数:3", text(collect, R.id.total));

		ListView list = (ListView) collect.findViewById(R.id.recordListtView);
		// Position 1 is the P1001 row. Tapping it opens a quantity dialog prefilled with its
		// count, 2.
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) dialog.findViewById(R.id.et_input);
		assertEquals("2", input.getText().toString());
		input.setText("5");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitDialogs();
		assertEquals("数量更新成功", ShadowToast.getTextOfLatestToast());
		// The typed quantity replaces the count instead of adding to it: P1001 goes from 2 to 5,
		// and the total becomes 1 + 5 = 6.
		assertEquals(Arrays.asList("P1003 1", "P1001 5"), rows(collect, R.id.recordListtView));
		assertEquals("总数:6", text(collect, R.id.total));
	}

	@Test
	public void uploadSendsTheCollectedRowsOfTheLoggedInUnit() throws Exception {
		// Two P1001 scans and one P1003 scan, which gives two rows to upload.
		collect("P1001", "P1001", "P1003");
		UploadActivity upload = Robolectric.setupActivity(UploadActivity.class);
		// The request count is taken before the two refused attempts, so the equal count below
		// proves neither of them reached the server.
		int requests = server.requests.size();
		EditText unit = (EditText) upload.findViewById(R.id.editText1);
		// An empty unit field is refused first. After that, a unit other than the logged-in S01 is
		// refused.
		upload.findViewById(R.id.button2).performClick();
		assertEquals("仓库编号不能为空", ShadowToast.getTextOfLatestToast());
		unit.setText("S02");
		upload.findViewById(R.id.button2).performClick();
		assertEquals("登录的账号和仓库编号不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.requests.size());

		unit.setText("S01");
		upload.findViewById(R.id.button2).performClick();
		waitDialogs();
		assertEquals("上传成功,共2条", ShadowToast.getTextOfLatestToast());
		// The server files each upload under stocktakes. The app sends the products' prod_id
		// values (1001, 1003) rather than their codes, with the summed quantities, P1001's row
		// first.
		assertEquals("{\"unit_code\":\"S01\",\"stock\":[{\"prod_id\":\"1001\",\"qty\":2},{\"prod_id\":\"1003\",\"qty\":1}]}",
				server.data.getAsJsonArray("stocktakes").get(0).toString());

		// A direct call to upload_caiji repeats the upload. The first upload left the collected
		// rows in place, so the server gets a second entry with the same two rows.
		upload.upload_caiji("S01");
		waitDialogs();
		assertEquals("上传成功,共2条", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.data.getAsJsonArray("stocktakes").size());
	}

	@Test
	public void uploadReturnsSendsProductCodesAndRefusesAnEmptyUpload() throws Exception {
		collect("P1003");
		UploadReturnActivity upload = Robolectric.setupActivity(UploadReturnActivity.class);
		((EditText) upload.findViewById(R.id.editText1)).setText("S01");
		upload.findViewById(R.id.button2).performClick();
		waitDialogs();
		assertEquals("上传成功,共1条", ShadowToast.getTextOfLatestToast());
		JsonArray returns = server.data.getAsJsonArray("returns");
		// Unlike the stock-take upload, returns carry the product code itself under prod_cls, here
		// P1003 with 1.
		assertEquals("[{\"prod_cls\":\"P1003\",\"qty\":1}]", returns.get(0).getAsJsonObject().get("stock").toString());

		// Clearing the collected data through the menu empties the collect table.
		menu(Robolectric.setupActivity(MainActivity.class), "清空采集数据");
		assertTrue(db().listCollects(null).isEmpty());
		((EditText) upload.findViewById(R.id.editText1)).setText("S01");
		upload.findViewById(R.id.button2).performClick();
		// No waitDialogs before this check: the empty upload is refused on the device with this
		// toast right away.
		assertEquals("上传失败,采集数据为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void excelExportWritesTheCollectedRowsUnderTheHeader() throws Exception {
		collect("P1001", "P1003", "P1003");
		// External storage has to read as mounted, because the export writes its file under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		menu(Robolectric.setupActivity(MainActivity.class), "Excel导出");
		assertEquals("数据导出成功", ShadowToast.getTextOfLatestToast());
		// Exactly one file may be in the pandian_jalvavan folder after a single export.
		File[] files = new File(Environment.getExternalStorageDirectory(), "pandian_jalvavan").listFiles();
		assertEquals(1, files.length);
		// The name is 17 digits followed by the logged-in unit in parentheses, as in digits then
		// (S01).xls.
		assertTrue(files[0].getName(), files[0].getName().matches("\\d{17}\\(S01\\)\\.xls"));
		Workbook book = Workbook.getWorkbook(files[0]);
		Sheet sheet = book.getSheet(0);
		// One header row plus one row per product: P1001 with 1 and P1003 with 2 (two scans
		// summed), so three rows. getCell takes the column first, then the row.
		assertEquals(3, sheet.getRows());
		assertEquals(Arrays.asList("商品代码", "数量", "P1001", "1", "P1003", "2"),
				Arrays.asList(sheet.getCell(0, 0).getContents(), sheet.getCell(1, 0).getContents(),
						sheet.getCell(0, 1).getContents(), sheet.getCell(1, 1).getContents(),
						sheet.getCell(0, 2).getContents(), sheet.getCell(1, 2).getContents()));
		book.close();
	}

	@Test
	public void aSaveWhoseInsertFailsReportsFailureAndStoresNone() throws Exception {
		DBService db = db();
		// A batch of one new stock saves and returns true.
		assertTrue(db.remoteProductSave(Arrays.asList(new Stock(1, "6901", "A1", 2, 0))));
		// Both stocks are built with the same first argument, 2, so the second insert fails. The
		// method returns false, and 6902 from the first insert is not kept either. The batch saved
		// before, with A1, stays.
		assertFalse(db.remoteProductSave(Arrays.asList(new Stock(2, "6902", "B2", 1, 0), new Stock(2, "6903", "C3", 1, 0))));
		assertEquals("A1", db.findStock("6901").getProd_cls());
		assertNull(db.findStock("6902"));

		Box box = new Box("P1001", "羊毛衫", 1, 0, BigDecimal.ONE, BigDecimal.ONE);
		// The same box given twice makes an insert fail, and none of the batch is left under
		// B1001.
		assertFalse(db.BoxSave("B1001", Arrays.asList(box, box)));
		assertEquals(0, db.listBoxs("B1001", "prod_code").size());

		Product product = new Product();
		product.setId(1L);
		product.setProd_code("P1001");
		// Likewise for products: the same product with id 1 given twice leaves no P1001 in the
		// table.
		assertFalse(db.psSave(Arrays.asList(product, product)));
		assertNull(db.findProduct("P1001"));
	}

	@Test
	public void anInstalledVersionOneDatabaseIsUpgradedToTheCurrentSchema() throws Exception {
		// Builds jalvavan.store.db by hand at the app's database path as a version-1 file: five
		// tables, one collect row and user version 1. DBService is then opened on top of it.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("jalvavan.store.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table stock(id integer primary key autoincrement,prod_cls varchar(20),intl_bc varchar(20),exp_qty integer,qty integer)");
		old.execSQL("create table scan(id integer primary key autoincrement,prod_cls varchar(20),qty integer,TimeStamp NOT NULL)");
		old.execSQL("create table collect(id integer primary key autoincrement,prod_code varchar(20),qty integer, TimeStamp NOT NULL)");
		old.execSQL("create table product(id integer primary key autoincrement,prod_code varchar(20),intl_bc varchar(20))");
		old.execSQL("create table box(id integer primary key autoincrement,cn varchar(25),prod_code varchar(20),prod_name varchar(50),qty integer,qty_check integer,TimeStamp,unique(cn,prod_code,qty))");
		old.execSQL("insert into collect(prod_code,qty,TimeStamp) values('P1001',4,'2020-01-01')");
		old.setVersion(1);
		old.close();

		DBService db = db();
		// listCollects finds nothing, so the version-1 collect row for P1001 is not carried over.
		assertTrue(db.listCollects(null).isEmpty());
		// saveCollect with a prod_id, saveEntityNum and listShops succeed only on the current
		// schema. They show that the upgrade added what these calls use.
		db.saveCollect("P1003", 2, "1003");
		assertEquals("1003", db.findCollect("P1003").getProd_id());
		db.saveEntityNum("rlb", 7);
		assertNotNull(db.findEntityNum("rlb"));
		assertTrue(db.listShops(null).isEmpty());
		// Reads box straight from the file. The query fails unless price, val and date_chaxun were
		// added to the version-1 box table.
		Cursor box = SQLiteDatabase.openDatabase(file.getPath(), null, 0).rawQuery("select price,val,date_chaxun from box", null);
		assertEquals(3, box.getColumnCount());
		box.close();
	}
}
