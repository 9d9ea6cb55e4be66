/*
 * Reads and writes the app's local SQLite tables through one DatabaseHelper. Bulk loads fill
 * reference tables (stock, product, box, shop); scan, collect and rlb calls record counted
 * quantities with a timestamp; query methods return single entities, lists of maps or entities,
 * quantity sums and a text export. Each method gets the database from the helper itself and keeps
 * no other state, so calls need no set order. Writes that span several rows or tables run in one
 * transaction, so a failure rolls back all of them: the bulk loads then return false, while the
 * void writes catch the exception without rethrowing. Recording a scan also copies its quantity
 * into the matching stock row, which listStockAndScan later compares with the expected quantity.
 */
package com.jalvavan.store.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvavan.store.db.DatabaseHelper;
import com.jalvavan.store.entity.Box;
import com.jalvavan.store.entity.Collect;
import com.jalvavan.store.entity.EntityNum;
import com.jalvavan.store.entity.Product;
import com.jalvavan.store.entity.Rlb;
import com.jalvavan.store.entity.Scan;
import com.jalvavan.store.entity.Stock;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBService {
	/**
	 * The only state of the service; every method asks it for the database anew rather than
	 * holding a connection.
	 */
	private DatabaseHelper dbHelper;

	public DBService(Context context) {
		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Replaces the whole stock table with the given list and returns true, or false if any
	 * statement failed.
	 */
	public boolean remoteProductSave(List<Stock> stocks) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The delete and all inserts share this transaction, so if an insert fails the old stock
		// rows come back instead of leaving a half-filled table.
		db.beginTransaction();// 开启事务
		try {
			// Runs before the loop, so an empty list still empties the table and returns true.
			String sql_d = "delete from stock ";
			db.execSQL(sql_d);
			for (Stock s : stocks) {// 执行插入操作
				// 添加一条数据
				String sql = "insert into stock(id,prod_cls,intl_bc,exp_qty,qty) values(?,?,?,?,?)";
				Object[] obj = { s.getId(), s.getProd_cls(), s.getIntl_bc(),
						s.getExp_qty(), s.getQty() };
				db.execSQL(sql, obj);
			}
			// Without this mark, endTransaction in the finally block rolls back both the delete
			// and the inserts.
			db.setTransactionSuccessful(); // 事务成功，给事务打标记,不打标记则回滚
			return true;
		} catch (Exception e) {
			Log.i("error", "事务出错");
			return false;
		} finally {
			db.endTransaction();
		}

	}
	
	
	
	
	/**
	 * Unlike remoteProductSave, this appends to product without deleting first, so calling it
	 * twice with the same list inserts every row again.
	 */
	public boolean psSave(List<Product> ps) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();// 开启事务
		try {
			for (Product s : ps) {// 执行插入操作
				// 添加一条数据
				String sql = "insert into product(id,prod_code,intl_bc,prod_id) values(?,?,?,?)";
				Object[] obj = { s.getId(), s.getProd_code(), s.getIntl_bc(),s.getProd_id()};
				db.execSQL(sql, obj);
			}
			db.setTransactionSuccessful(); // 事务成功，给事务打标记,不打标记则回滚
			return true;
		} catch (Exception e) {
			Log.i("error", "事务出错");
			return false;
		} finally {
			db.endTransaction();
		}

	}
	
	
	

	/**
	 * Returns the first scan row whose prod_cls equals the argument, or null when none matches;
	 * only id and qty are read, and the argument itself is reused as prod_cls.
	 */
	public Scan findScan(String prod_cls) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("scan", null, "prod_cls=?", new String[]{ prod_cls }, null, null,
				null);
		Scan scan = null;
		if(cursor.moveToFirst()){
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			scan = new Scan(id, prod_cls, qty);
		}
		cursor.close();
		return scan;
	}

	/**
	 * Looks up by prod_code and returns only the first matching row; saveCollect can leave several
	 * rows with one code, all sharing the same qty.
	 */
	public Collect findCollect(String prod_code) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("collect", null, "prod_code=?", new String[]{ prod_code }, null, null,
				null);
		Collect collect = null;
		if(cursor.moveToFirst()){
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			String prod_id = cursor.getString(cursor.getColumnIndex("prod_id"));
			collect = new Collect(id, prod_code, qty , prod_id);
		}
		cursor.close();
		return collect;
	}
	
	/**
	 * Same lookup as findCollect but on the rlb table; null when no row has the code.
	 */
	public Rlb findRlb(String prod_code) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("rlb", null, "prod_code=?", new String[]{ prod_code }, null, null,
				null);
		Rlb rlb = null;
		if(cursor.moveToFirst()){
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			String prod_id = cursor.getString(cursor.getColumnIndex("prod_id"));
			rlb = new Rlb(id, prod_code, qty, prod_id);
		}
		cursor.close();
		return rlb;
	}

	/**
	 * Returns null both when no row matches and when the stored date cannot be parsed as
	 * yyyy-MM-dd, so callers cannot tell the two apart.
	 */
	public EntityNum findEntityNum(String entity) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("entitynum", null, "entity=?", new String[]{ entity }, null, null,
				null);
		EntityNum entityNum = null;
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int num = cursor.getInt(cursor.getColumnIndex("num"));
			String date = cursor.getString(cursor.getColumnIndex("date"));

			// Must stay the same pattern that saveEntityNum and updateEntityNum write, otherwise
			// every lookup falls into the ParseException branch.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date dd;
			try {
				dd = format.parse(date);
				entityNum = new EntityNum(id, entity, num, dd);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		cursor.close();
		return entityNum;
	}

	/**
	 * One argument is matched against both prod_cls and intl_bc, so a scanned value finds the row
	 * by either code; with several matches only the first row is used.
	 */
	public Stock findStock(String prod_cls) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("stock", null, "prod_cls=? or intl_bc=?", new String[]{
				prod_cls, prod_cls }, null, null, null);
		Stock stock = null;
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			String prodCls = cursor.getString(cursor.getColumnIndex("prod_cls"));
			String intl_bc = cursor.getString(cursor.getColumnIndex("intl_bc"));
			int exp_qty = cursor.getInt(cursor.getColumnIndex("exp_qty"));
			// The Stock constructor takes intl_bc before prod_cls, the reverse of the insert
			// column order in remoteProductSave.
			stock = new Stock(id, intl_bc,prodCls, exp_qty, qty);

		}
		cursor.close();
		return stock;
	}
	
	/**
	 * Like findStock, accepts either a product code or an intl_bc barcode and returns the first
	 * match or null.
	 */
	public Product findProduct(String prod_code) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("product", null, "prod_code=? or intl_bc=?", new String[]{
				prod_code, prod_code }, null, null, null);
		Product product = null;
		if (cursor.moveToFirst()) {
			// The id is read as an int and widened to long, so ids beyond the int range would not
			// come back intact.
			long id = cursor.getInt(cursor.getColumnIndex("id"));
			
			String prodCode = cursor.getString(cursor.getColumnIndex("prod_code"));
			String intl_bc = cursor.getString(cursor.getColumnIndex("intl_bc"));
			String prod_id = cursor.getString(cursor.getColumnIndex("prod_id"));

			
			product = new Product(id, intl_bc,prodCode, prod_id);

		}
		cursor.close();
		return product;
		
	}


	/**
	 * Looks up stock by primary key; the Integer id is turned into a string for the selection
	 * argument and passed through unchanged to the result.
	 */
	public Stock findStock(Integer id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("stock", null, "id=?", new String[]{ id + "" }, null, null,
				null);
		Stock stock = null;
		if (cursor.moveToFirst()) {
			String prod_cls = cursor.getString(cursor.getColumnIndex("prod_cls"));
			String intl_bc = cursor.getString(cursor.getColumnIndex("intl_bc"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			int exp_qty = cursor.getInt(cursor.getColumnIndex("exp_qty"));
			stock = new Stock(id, intl_bc, prod_cls, exp_qty, qty);
		}
		cursor.close();
		return stock;
	}
	/**
	 * Primary-key lookup of a scan row; null when the id does not exist.
	 */
	public Scan findScan(Integer id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("scan", null, "id=?", new String[]{ id + "" }, null, null,
				null);
		Scan scan = null;
		if (cursor.moveToFirst()) {
			String prod_cls = cursor.getString(cursor.getColumnIndex("prod_cls"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			scan = new Scan(id, prod_cls, qty);
		}
		cursor.close();
		return scan;
	}

	/**
	 * Returns true when the scan table has no rows and false when at least one exists, closing the
	 * cursor on both paths.
	 */
	public boolean checkdeletescan() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from scan";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		// The null check guards both branches; a cursor that exists but is empty still takes the
		// else path and must be closed there.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return false;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return true;
		}

	}

	/**
	 * Removes only the scan row; the qty that save or update copied into the stock table is left
	 * as it was.
	 */
	public void delete(Integer id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("scan", "id=?", new String[] { String.valueOf(id) });

	}

	/**
	 * Sets a scan row's qty, refreshes its TimeStamp, and overwrites qty in every stock row with
	 * the scan's prod_cls. For example, update(4, 12) on scan 4 with prod_cls X leaves scan 4 at
	 * 12 and all X stock rows at 12, replacing rather than adding.
	 */
	public void update(Integer id, Integer qty) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// Two separate value sets: the scan row gets qty plus TimeStamp, while stock gets only
		// qty.
		ContentValues stampValues = new ContentValues();
		values.put("qty", qty);
		stampValues.put("qty", qty);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		stampValues.put("TimeStamp", format.format(new Date()) + "");
		Cursor cursor = db.query("scan", null, "id=?", new String[]{ id + "" }, null, null,
				null);
		if (cursor.moveToFirst()) {
			// The prod_cls is read from the scan row before updating, because stock rows are
			// matched by prod_cls, not by scan id.
			String prod_cls = cursor.getString(cursor.getColumnIndex("prod_cls"));

			// Both updates commit together, so scan and stock cannot end up with different
			// quantities after a failure.
			db.beginTransaction();
			try {
				db.update("scan", stampValues, "id=?", new String[]{ String.valueOf(id) });
				db.update("stock", values, "prod_cls=?", new String[]{ prod_cls });
				db.setTransactionSuccessful();

			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		}
		cursor.close();

	}

	/**
	 * Inserts a new scan row with the current time and sets qty in the stock rows of the same
	 * prod_cls to the scanned amount; the insert and update commit together.
	 */
	public void save(String prod_cls, Integer qty) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A new formatter on each call, so no SimpleDateFormat instance is shared between calls.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql_i = "insert into scan(prod_cls,qty,TimeStamp) values(?,?,?)";
		Object[] obj = { prod_cls, qty, format.format(new Date()) + "" };
		ContentValues values = new ContentValues();
		values.put("qty", qty);
		db.beginTransaction();
		try {
			db.execSQL(sql_i, obj);
			db.update("stock", values, "prod_cls=?", new String[]{ prod_cls });
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}

	}
	
	/**
	 * Writes qty and a fresh TimeStamp into one collect row by id; nothing happens when the id is
	 * missing, and other collect rows with the same prod_code are not touched.
	 */
	public void updateCollect(Integer id, Integer qty) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		ContentValues stampValues = new ContentValues();
		values.put("qty", qty);
		stampValues.put("qty", qty);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		stampValues.put("TimeStamp", format.format(new Date()) + "");
		Cursor cursor = db.query("collect", null, "id=?", new String[]{ id + "" }, null, null,
				null);
		if (cursor.moveToFirst()) {
			db.beginTransaction();
			try {
				db.update("collect", stampValues, "id=?", new String[]{ String.valueOf(id) });
				db.setTransactionSuccessful();

			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		}
		cursor.close();

	}
	
	/**
	 * Same as updateCollect on the rlb table: qty plus TimeStamp, one row by id, no effect for an
	 * unknown id.
	 */
	public void updateRlb(Integer id, Integer qty) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		ContentValues stampValues = new ContentValues();
		values.put("qty", qty);
		stampValues.put("qty", qty);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		stampValues.put("TimeStamp", format.format(new Date()) + "");
		Cursor cursor = db.query("rlb", null, "id=?", new String[]{ id + "" }, null, null,
				null);
		if (cursor.moveToFirst()) {
			db.beginTransaction();
			try {
				db.update("rlb", stampValues, "id=?", new String[]{ String.valueOf(id) });
				db.setTransactionSuccessful();

			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		}
		cursor.close();

	}

	/**
	 * Stores num and the given date as yyyy-MM-dd in one entitynum row; the time of day in date is
	 * dropped by the format.
	 */
	public void updateEntityNum(Integer id, Integer num, Date date) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		ContentValues values = new ContentValues();

		values.put("num", num);
		values.put("date", format.format(date) + "");

		Cursor cursor = db.query("entitynum", null, "id=?", new String[]{ id + "" }, null, null,
				null);
		if (cursor.moveToFirst()) {

			db.beginTransaction();
			try {
				db.update("entitynum", values, "id=?", new String[]{ String.valueOf(id) });
				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		}
		cursor.close();

	}
	

	/**
	 * Inserts a collect row and then sets qty on every collect row with the same prod_code,
	 * including older ones. For example, two earlier rows at 3 and 5 and a new save of 8 leave all
	 * three rows at 8, so getCountCollect counts 24.
	 */
	public void saveCollect(String prod_code, Integer qty, String prod_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql_i = "insert into collect(prod_code,qty,TimeStamp,prod_id) values(?,?,?,?)";
		Object[] obj = { prod_code, qty, format.format(new Date()) + "", prod_id};
		ContentValues values = new ContentValues();

		values.put("qty", qty);
		db.beginTransaction();
		try {
			db.execSQL(sql_i, obj);
			db.update("collect", values, "prod_code=?", new String[]{ prod_code });
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}

	}
	
	/**
	 * Same insert-then-align pattern as saveCollect on rlb: all rlb rows sharing prod_code end
	 * with the new qty.
	 */
	public void saveRlb(String prod_code, Integer qty, String prod_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql_i = "insert into rlb(prod_code,qty,TimeStamp,prod_id) values(?,?,?,?)";
		Object[] obj = { prod_code, qty, format.format(new Date()) + "", prod_id};
		ContentValues values = new ContentValues();

		values.put("qty", qty);
		db.beginTransaction();
		try {
			db.execSQL(sql_i, obj);
			db.update("rlb", values, "prod_code=?", new String[]{ prod_code });
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}

	}
	
	/**
	 * Inserts an entitynum row dated today, then sets num on every row with that entity name, so
	 * findEntityNum sees the new num whichever row it returns first.
	 */
	public void saveEntityNum(String entity, Integer num) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String sql_i = "insert into entitynum(entity,num,date) values(?,?,?)";
		Object[] obj = { entity, num, format.format(new Date()) + "" };
		ContentValues values = new ContentValues();
		values.put("num", num);
		db.beginTransaction();
		try {
			db.execSQL(sql_i, obj);
			db.update("entitynum", values, "entity=?", new String[]{ entity });
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}

	}
	

	/**
	 * Returns every scan row as a map with id, prod_cls and qty; orderby is passed as the ORDER BY
	 * text, and null leaves the order to SQLite.
	 */
	public List<HashMap<String, Object>> listScans(String orderby) {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("scan", null, null, new String[]{}, null, null,
				orderby);

		// moveToNext on a fresh cursor moves to the first row, so an empty table yields an empty
		// list.
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("prod_cls",
					cursor.getString(cursor.getColumnIndex("prod_cls")));
			map.put("qty", cursor.getInt(cursor.getColumnIndex("qty")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}
	
	
	
	/**
	 * Maps each collect row to id, prod_code, qty and prod_id in the requested order.
	 */
	public List<HashMap<String, Object>> listCollects(String orderby) {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("collect", null, null, new String[]{}, null, null,
				orderby);

		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("prod_code", cursor.getString(cursor.getColumnIndex("prod_code")));
			map.put("qty", cursor.getInt(cursor.getColumnIndex("qty")));
			map.put("prod_id", cursor.getString(cursor.getColumnIndex("prod_id")));

			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}
	
	/**
	 * Same map layout as listCollects, read from rlb.
	 */
	public List<HashMap<String, Object>> listRlbs(String orderby) {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("rlb", null, null, new String[]{}, null, null,
				orderby);

		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("prod_code", cursor.getString(cursor.getColumnIndex("prod_code")));
			map.put("qty", cursor.getInt(cursor.getColumnIndex("qty")));
			map.put("prod_id", cursor.getString(cursor.getColumnIndex("prod_id")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}
	
	/**
	 * Same rows as listRlbs but as Rlb objects built with setters instead of maps.
	 */
	public List<Rlb> getRlbs(String orderby) {
		List<Rlb> rlbs = new ArrayList<Rlb>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("rlb", null, null, new String[]{}, null, null,
				orderby);
		while (cursor.moveToNext()) {
			Rlb r = new Rlb();
			r.setProd_code(cursor.getString(cursor.getColumnIndex("prod_code")));
			r.setId(cursor.getInt(cursor.getColumnIndex("id")));
			r.setProd_id(cursor.getString(cursor.getColumnIndex("prod_id")));
			r.setQty(cursor.getInt(cursor.getColumnIndex("qty")));

			rlbs.add(r);
		}
		cursor.close();
		return rlbs;
	}

	/**
	 * Lists only stock rows whose counted qty differs from exp_qty; a row expecting 10 with 7
	 * counted is included, a row at 10 of 10 is not.
	 */
	public List<HashMap<String, Object>> listStockAndScan(String orderby) {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("stock", null, "exp_qty<>qty", new String[]{}, null, null,
				orderby);

		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("prod_cls",
					cursor.getString(cursor.getColumnIndex("prod_cls")));
			map.put("qty", cursor.getInt(cursor.getColumnIndex("qty")));
			map.put("exp_qty", cursor.getInt(cursor.getColumnIndex("exp_qty")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}

	/**
	 * All stock rows as maps, in SQLite's default order since no ORDER BY is given.
	 */
	public List<HashMap<String, Object>> listStocks() {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("stock", null, null, new String[]{}, null, null,
				null);

		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("prod_cls",
					cursor.getString(cursor.getColumnIndex("prod_cls")));
			map.put("exp_qty", cursor.getInt(cursor.getColumnIndex("exp_qty")));
			map.put("qty", cursor.getInt(cursor.getColumnIndex("qty")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}

	/**
	 * Deletes every row of the named table; the name is concatenated into the SQL, so it must be a
	 * table that exists, and failures are only logged.
	 */
	public void clear(String tablename) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();// 开启事务
		try {
			String sql_d = "delete from  "+tablename;
			db.execSQL(sql_d);
			db.setTransactionSuccessful(); // 事务成功，给事务打标记,不打标记则回滚

		} catch (Exception e) {
			Log.i("error", "事务出错");
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Builds tab-separated text with a header line and one barcode/quantity line per scan row,
	 * newest id first, each line ending in CRLF.
	 */
	public String export() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("scan", null, null, null, null, null, "id DESC");

		String exp = "条形码\t数量\r\n";
		while (cursor.moveToNext()) {
			String prod_cls = cursor.getString(cursor
					.getColumnIndex("prod_cls"));
			Integer qty = cursor.getInt(cursor.getColumnIndex("qty"));
			exp += prod_cls + "\t" + qty + "\r\n";
		}
		cursor.close();
		return exp;
	}

	/**
	 * Sum of qty over all scan rows; an aggregate without GROUP BY always returns exactly one row,
	 * so moveToFirst succeeds even on an empty table, where sum is NULL.
	 */
	public long getCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("scan", new String[] { "sum(qty)" }, null, null,
				null, null, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	/**
	 * Same one-row aggregate as getCount, over the collect table.
	 */
	public long getCountCollect() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("collect", new String[] { "sum(qty)" }, null,
				null, null, null, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	/**
	 * Same one-row aggregate as getCount, over the rlb table.
	 */
	public long getCountRlb() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("rlb", new String[] { "sum(qty)" }, null,
				null, null, null, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	
	/**
	 * Inserts the boxes under the given cn in one transaction and returns false if any insert
	 * fails, in which case none are kept.
	 */
	public boolean BoxSave(String cn,List<Box> boxs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();// 开启事务
		try {
			for (Box b : boxs) {// 执行插入操作
				// 添加一条数据
				String sql = "insert into Box(cn,prod_code,prod_name,qty,price,val,date_chaxun) values(?,?,?,?,?,?,?)";
				Object[] obj = { 
						cn,
						b.getPROD_CODE(), 
						b.getPROD_NAME(), 
						b.getQTY(),
						b.getPRICE(),
						b.getVAL(),
						new SimpleDateFormat("yyyy-MM-dd").format(new Date())
						};
				db.execSQL(sql, obj);
			}
			db.setTransactionSuccessful(); // 事务成功，给事务打标记,不打标记则回滚
			return true;
		} catch (Exception e) {
			Log.i("error", "事务出错");
			return false;
		} finally {
			db.endTransaction();
		}

	}

	
	/**
	 * Returns all box rows with the given cn. price and val are read as text and parsed to
	 * BigDecimal only when not null, so a null column leaves the Box field unset.
	 */
	public List<Box> listBoxs( String cn , String orderby) {
		List<Box> boxs = new ArrayList<Box>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("box", null , "cn=? ", new String[]{ cn } , null, null,
				orderby);
		while (cursor.moveToNext()) {
			Box b = new Box();
			b.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			b.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			b.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			b.setCn(cursor.getString(cursor.getColumnIndex("cn")));
			b.setQINGDIAN(cursor.getInt(cursor.getColumnIndex("qty_check")));
			b.setId(cursor.getInt(cursor.getColumnIndex("id")));
			if(cursor.getString(cursor.getColumnIndex("price"))!=null){
				b.setPRICE( new BigDecimal( cursor.getString(cursor.getColumnIndex("price"))) );
			}
			if(cursor.getString(cursor.getColumnIndex("val"))!=null){
				b.setVAL( new BigDecimal( cursor.getString(cursor.getColumnIndex("val"))) );
			}

			boxs.add(b);
		}
		cursor.close();
		return boxs;
	}
	
	public List<Box> listBoxsDiffer(String cn, String orderby) {
		List<Box> boxs = new ArrayList<Box>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The explicit null test is needed because qty <> NULL is not true in SQL; without it,
		// boxes never checked would be dropped. qty 5 with check 3 or with no check is listed, 5
		// with 5 is not.
		Cursor cursor = db.query("box", null , "cn=? and( qty <> qty_check or qty_check is null)", new String[]{ cn } , null, null,
				orderby);
		while (cursor.moveToNext()) {
			Box b = new Box();
			b.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			b.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			b.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			b.setCn(cursor.getString(cursor.getColumnIndex("cn")));
			b.setQINGDIAN(cursor.getInt(cursor.getColumnIndex("qty_check")));
			b.setId(cursor.getInt(cursor.getColumnIndex("id")));
			if(cursor.getString(cursor.getColumnIndex("price"))!=null){
				b.setPRICE( new BigDecimal( cursor.getString(cursor.getColumnIndex("price"))) );
			}

			boxs.add(b);
		}
		cursor.close();
		return boxs;
	}
	
	/**
	 * Same difference filter as listBoxsDiffer but across all cn values for one save date; the
	 * date must be a yyyy-MM-dd string to match what BoxSave wrote. price and val are not read
	 * here.
	 */
	public List<Box> listBoxsDifferByDate(String date_chaxun, String orderby) {
		List<Box> boxs = new ArrayList<Box>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("box", null , "date_chaxun = ? and( qty <> qty_check or qty_check is null)", new String[]{ date_chaxun } , null, null,
				orderby);
		while (cursor.moveToNext()) {
			Box b = new Box();
			b.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			b.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			b.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			b.setCn(cursor.getString(cursor.getColumnIndex("cn")));
			b.setQINGDIAN(cursor.getInt(cursor.getColumnIndex("qty_check")));
			b.setId(cursor.getInt(cursor.getColumnIndex("id")));

			boxs.add(b);
		}
		cursor.close();
		return boxs;
	}
	
	
	
	
	/**
	 * Adds up the expected qty of the boxes listed by listBoxsDifferByDate for the same date,
	 * using a single-row aggregate query.
	 */
	public long getBoxSumQtyByDate(String date_chaxun) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("box", new String[] { "sum(qty)" }, "date_chaxun=? and( qty <> qty_check or qty_check is null)", new String[] { date_chaxun }, null, null, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	

	/**
	 * Records a checked quantity for one box by id and stamps the time; an unknown id updates no
	 * rows and raises no error.
	 */
	public void updateBoxQingdian(Integer id, Integer qty) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values.put("TimeStamp", format.format(new Date()) + "");
		values.put("qty_check", qty);
		db.beginTransaction();
		try {
			db.update("box", values, "id=?", new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();

		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * Finds a box by product code within one cn; a code in several cn groups is only found under
	 * the cn passed. Returns null when absent.
	 */
	public Box findBoxProdCode(String prod_code ,String cn) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("box", null, "prod_code=? and cn = ?", new String[]{ prod_code , cn }, null, null,
				null);
		Box b = null;
		if(cursor.moveToFirst()){
			b = new Box();
			b.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			b.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			b.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			b.setCn(cursor.getString(cursor.getColumnIndex("cn")));
			b.setQINGDIAN(cursor.getInt(cursor.getColumnIndex("qty_check")));
			b.setId(cursor.getInt(cursor.getColumnIndex("id")));
		}
		cursor.close();
		return b;
	}
	
	/**
	 * Returns, for each collect row, the values at positions 1 and 2 of select *, taken by
	 * position rather than by name, so changing the table's column order changes what is returned.
	 */
	public ArrayList<ArrayList<String>> getBillData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from collect", null);

        ArrayList<ArrayList<String>> billList = new ArrayList<ArrayList<String>>();

        while (cursor.moveToNext()) {

            ArrayList<String> beanList = new ArrayList<String>();

            beanList.add(cursor.getString(1));
            beanList.add(cursor.getString(2));

            billList.add(beanList);
        }

        cursor.close();
        return billList;
    }
	
	

	/**
	 * Inserts one shop per map, reading the CUST_NO and NAME keys; a missing key binds null.
	 * Returns false and keeps nothing if any insert fails.
	 */
	public boolean saveShopList(List<Map<String, Object>> shopList) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();// 开启事务
		try {
			for (Map<String,Object> s : shopList) {// 执行插入操作
				// 添加一条数据
				String sql = "insert into shop(shop_code,shop_name) values(?,?)";
				Object[] obj = { s.get("CUST_NO"), s.get("NAME") };
				db.execSQL(sql, obj);
			}
			db.setTransactionSuccessful(); // 事务成功，给事务打标记,不打标记则回滚
			return true;
		} catch (Exception e) {
			Log.i("error", "事务出错");
			return false;
		} finally {
			db.endTransaction();
		}

	}
	
	/**
	 * Lists shops as maps with id, shop_code and shop_name in the requested order.
	 */
	public List<HashMap<String, Object>> listShops(String orderby) {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("shop", null, null, new String[]{}, null, null,
				orderby);

		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("shop_code",
					cursor.getString(cursor.getColumnIndex("shop_code")));
			map.put("shop_name", cursor.getString(cursor.getColumnIndex("shop_name")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}

}
