/*
 * Shows retail detail rows for one shop over a date range, reached from LingshouActivity with
 * start_date, end_date and shop_code extras. It builds the same "code-name" shop spinner from
 * DBService, restores the passed values and queries immediately. loadDefaultData shows a blocking
 * dialog and runs QueryDefaultThread, which calls API.lingshouDtl in the background, writes the
 * shared recordList and signals queryDefaultHandler to refresh the list and totals on the UI
 * thread. Both the return button and the Back key reopen LingshouActivity with the current dates
 * and shop, so that screen reruns its own query.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.adapter.LingshouDtlListViewAdapter;
import com.jalvavan.store.api.API;
import com.jalvavan.store.service.DBService;
import com.jalvavan.store.util.DoubleDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LingshouDtlActivity extends Activity {
	LingshouDtlListViewAdapter listAdapter;
	/**
	 * Shared between the worker thread, which assigns it, and the handler, which reads it; null
	 * after a failed query.
	 */
	List<Map<String, Object>> recordList;
	ListView listView;
	TextView start_date;
	TextView end_date;
	Button date_btn;
	Button refreshButton;
	Spinner spinner;
	List<String> data_list;
	ArrayAdapter<String> arr_adapter;
	ProgressDialog progressDialog;
	/**
	 * Shop code only; sent with the dates when going back to the summary screen.
	 */
	String select_shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lingshou_dtl);
		TextView titleTextView = (TextView) findViewById(R.id.TITLE_TEXT);
		titleTextView.setText("门店零售明细查询");
		start_date = (TextView) findViewById(R.id.start_date);
		end_date = (TextView) findViewById(R.id.end_date);
		spinner = (Spinner) findViewById(R.id.spinner);

		data_list = new ArrayList<String>();
		DBService d = new DBService(this);
		List<HashMap<String, Object>> shops = d.listShops("shop_name");
		for (int i = 0; i < shops.size(); i++) {
		    HashMap<String, Object> shop = shops.get(i);
		    // The shop code is the text before the first hyphen, which is what the spinner
		    // listener and the extras matching rely on.
		    data_list.add(shop.get("shop_code") + "-" + shop.get("shop_name"));
		}

		// 适配器
		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list);
		// 设置样式
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 加载适配器
		spinner.setAdapter(arr_adapter);
		// On a normal arrival from the summary screen the extras carry the dates and shop code, so
		// the form is restored and a query runs without user action.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			start_date.setText(extras.getString("start_date"));
			end_date.setText(extras.getString("end_date"));
			for (int i = 0; i < arr_adapter.getCount(); i++) {
				// The first entry whose code part equals the passed code is selected; with no
				// match, select_shop stays unset by this loop.
				if (extras.getString("shop_code").equals(
						arr_adapter.getItem(i).toString().split("-")[0])) {
					spinner.setSelection(i, true);
					select_shop = extras.getString("shop_code");
					break;
				}
			}
			// Queries with the extras' values directly rather than reading the fields back; they
			// hold the same values that were just set.
			loadDefaultData(extras.getString("start_date"),
					extras.getString("end_date"), extras.getString("shop_code"));
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores just the code part, e.g. "A01-Main" becomes "A01".
				select_shop = spinner.getSelectedItem().toString().split("-")[0];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		View.OnClickListener start_click = new Button.OnClickListener() {
			// Captured once, so the picker always opens at the screen's creation date.
			Calendar c = Calendar.getInstance();

			@Override
			public void onClick(View v) {
				DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(
						LingshouDtlActivity.this, 0,
						new DoubleDatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker startDatePicker,
									int startYear, int startMonthOfYear,
									int startDayOfMonth,
									DatePicker endDatePicker, int endYear,
									int endMonthOfYear, int endDayOfMonth) {

								// Months from DatePicker are 0-based, so +1 is added; month index
								// 11 with day 3 gives "12" and "03".
								start_date.setText(String.format("%d-%02d-%02d", startYear,
										(startMonthOfYear + 1),
										startDayOfMonth));
								end_date.setText(String.format("%d-%02d-%02d", endYear,
										(endMonthOfYear + 1), endDayOfMonth));

							}
						}, c.get(Calendar.YEAR), // 传入年份
						c.get(Calendar.MONTH), // 传入月份
						c.get(Calendar.DAY_OF_MONTH), // 传入天数
						true);
				dialog.show();
			}
		};
		start_date.setOnClickListener(start_click);

		Button refreshButton = (Button) findViewById(R.id.chaxun);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// A query runs only when both dates are non-empty.
				if (TextUtils.isEmpty(start_date.getText())
						|| TextUtils.isEmpty(end_date.getText())) {
					Toast.makeText(LingshouDtlActivity.this, "开始日期和结束日期不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Here the values come from the form fields and select_shop, which the user
					// may have changed since arrival.
					loadDefaultData(start_date.getText().toString(), end_date
							.getText().toString(), select_shop);
				}
			}
		});
		Button button_return = (Button) findViewById(R.id.button_return);
		button_return.setVisibility(Button.VISIBLE);
		button_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LingshouDtlActivity.this,
						LingshouActivity.class);
				// Passing the current form back makes LingshouActivity restore it and immediately
				// run its summary query for the same range and shop.
				Bundle bundle = new Bundle();
				bundle.putString("start_date", start_date.getText().toString());
				bundle.putString("end_date", end_date.getText().toString());
				bundle.putString("shop_code", select_shop);
				intent.putExtras(bundle);
				startActivity(intent);
				LingshouDtlActivity.this.finish();
			}
		});
	}

	/**
	 * The first Back press behaves like the return button and is consumed; repeated presses go to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, LingshouActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("start_date", start_date.getText().toString());
			bundle.putString("end_date", end_date.getText().toString());
			bundle.putString("shop_code", select_shop);
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new adapter is attached before the thread starts, and queryDefaultHandler fills it.
	 */
	public void loadDefaultData(String start_date, String end_date,
			String shop_code) {
		listView = (ListView) findViewById(R.id.recordListtView);
		// A fresh adapter is built over the current recordList, so earlier results stay visible
		// until the thread replaces them.
		listAdapter = new LingshouDtlListViewAdapter(this, recordList);
		listView.setAdapter(listAdapter);

		// Indeterminate and not cancelable, so the user waits until the handler dismisses it.
		this.progressDialog = ProgressDialog.show(LingshouDtlActivity.this,
				"提示", "正在查询,请稍后...", true, false);

		QueryDefaultThread qt = new QueryDefaultThread(queryDefaultHandler,
				start_date, end_date, shop_code);
		qt.start();
	}

	/**
	 * The list and totals are updated before the dialog is dismissed. A failed query leaves
	 * recordList null, so the list is emptied.
	 */
	Handler queryDefaultHandler = new Handler() {
		public void handleMessage(Message msg) {
			listAdapter.setDataList(recordList);
			listAdapter.notifyDataSetChanged();
			TextView tv = (TextView) findViewById(R.id.total);
			tv.setText("总数量:" + String.valueOf(listAdapter.getSumQty())
					+ "\t总金额:" + listAdapter.getSumVal());
			progressDialog.dismiss();
			if (recordList == null || recordList.isEmpty()) {
				Toast.makeText(LingshouDtlActivity.this, "无数据",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Holds copies of the query parameters, so form edits during the query do not affect it.
	 */
	public class QueryDefaultThread extends Thread {
		Handler handler;
		String start_date;
		String end_date;
		String shop_code;

		public QueryDefaultThread(Handler h, String s_d, String e_d, String s) {
			handler = h;
			start_date = s_d;
			end_date = e_d;
			shop_code = s;
		}

		public void run() {
			try {
				recordList = API.lingshouDtl(start_date, end_date, shop_code);
			} catch (Exception e) {
				e.printStackTrace();
				recordList = null;
			}
			// Sent after recordList is assigned, including the null case, so the handler always
			// runs and closes the dialog.
			handler.sendEmptyMessage(0);
		}
	}
}
