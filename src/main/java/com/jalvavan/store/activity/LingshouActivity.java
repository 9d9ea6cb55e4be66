/*
 * Shows daily retail summary rows for one shop over a chosen date range. The shop list is read
 * from the local database through DBService and shown in the spinner as "code-name" entries, and
 * select_shop keeps only the code. loadData attaches a fresh adapter, shows a blocking progress
 * dialog and starts QueryThread, which calls API.lingshouEveryday off the UI thread, stores the
 * result in the shared recordList and then messages queryHandler, which fills the list and totals
 * on the UI thread. The detail button passes dates and shop code to LingshouDtlActivity, which
 * sends the same keys back, so a relaunch with extras restores the form and queries at once.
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

import com.jalvavan.store.adapter.LingshouListViewAdapter;
import com.jalvavan.store.api.API;
import com.jalvavan.store.service.DBService;
import com.jalvavan.store.util.DoubleDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LingshouActivity extends Activity {
	LingshouListViewAdapter listAdapter;
	/**
	 * Written by QueryThread on a worker thread and read by queryHandler after its message
	 * arrives; null after a failed query.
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
	Map<String, String> goodsImg;
	/**
	 * Holds only the shop code, the part of the spinner entry before the first hyphen; it is sent
	 * both to the query and to the detail screen.
	 */
	String select_shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lingshou);
		TextView titleTextView = (TextView) findViewById(R.id.TITLE_TEXT);
		titleTextView.setText("门店零售查询");
		start_date = (TextView) findViewById(R.id.start_date);
		end_date = (TextView) findViewById(R.id.end_date);
		spinner = (Spinner) findViewById(R.id.spinner);

		data_list = new ArrayList<String>();
		DBService d = new DBService(this);
		List<HashMap<String, Object>> shops = d.listShops("shop_name");
		for (int i = 0; i < shops.size(); i++) {
			HashMap<String, Object> shop = shops.get(i);
			// The code is later recovered by splitting on "-", so only the text before the first
			// hyphen counts as the shop code.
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
		// Extras exist only when the detail screen sends the user back with start_date, end_date
		// and shop_code; a plain launch leaves the form empty and loads nothing until a query is
		// requested.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			start_date.setText(extras.getString("start_date"));
			end_date.setText(extras.getString("end_date"));
			// Compares the saved code with the code part of each entry and selects the first
			// match; if nothing matches, select_shop is not set by this loop.
			for (int i = 0; i < arr_adapter.getCount(); i++) {
				if (extras.getString("shop_code").equals(
						arr_adapter.getItem(i).toString().split("-")[0])) {
					spinner.setSelection(i, true);
					select_shop = extras.getString("shop_code");
					break;
				}
			}
			// loadData reads the date fields and select_shop, so it must run after they are
			// restored.
			loadData();
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps just the code part, so an entry "A01-Main" yields "A01"; this runs for
				// programmatic selections as well as user choices.
				select_shop = spinner.getSelectedItem().toString().split("-")[0];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The Calendar is captured once when the listener is built, so the picker always opens at
		// the date the screen was created, not at the click time.
		View.OnClickListener start_click = new Button.OnClickListener() {
			Calendar c = Calendar.getInstance();

			@Override
			public void onClick(View v) {
				DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(
						LingshouActivity.this, 0,
						new DoubleDatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker startDatePicker,
									int startYear, int startMonthOfYear,
									int startDayOfMonth,
									DatePicker endDatePicker, int endYear,
									int endMonthOfYear, int endDayOfMonth) {

								// DatePicker months are 0-based, hence the +1; %02d pads to two
								// digits, so month index 2 and day 5 become "03" and "05".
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
		// Only the start field opens the picker, and that one dialog sets both the start and end
		// text.
		start_date.setOnClickListener(start_click);

		Button refreshButton = (Button) findViewById(R.id.chaxun);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Both dates must be non-empty; otherwise a toast is shown and no query starts.
				if (TextUtils.isEmpty(start_date.getText())
						|| TextUtils.isEmpty(end_date.getText())) {
					Toast.makeText(LingshouActivity.this, "开始日期和结束日期不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					loadData();
				}
			}
		});

		Button rlb_dtl = (Button) findViewById(R.id.rlb_dtl);
		rlb_dtl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (TextUtils.isEmpty(start_date.getText())
						|| TextUtils.isEmpty(end_date.getText())) {
					Toast.makeText(LingshouActivity.this, "开始日期和结束日期不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Sends the current dates and shop code and finishes this screen; the detail
					// screen returns them under the same keys so this screen can restore itself.
					Intent intent = new Intent();
					intent.setClass(LingshouActivity.this,
							LingshouDtlActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("start_date", start_date.getText()
							.toString());
					bundle.putString("end_date", end_date.getText().toString());
					bundle.putString("shop_code", select_shop);
					intent.putExtras(bundle);
					startActivity(intent);
					LingshouActivity.this.finish();
				}
			}
		});

		Button button_return = (Button) findViewById(R.id.button_return);
		button_return.setVisibility(Button.VISIBLE);
		button_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LingshouActivity.this, MainActivity.class);
				startActivity(intent);
				LingshouActivity.this.finish();
			}
		});
	}

	/**
	 * The first Back press (repeat count 0) starts MainActivity explicitly and finishes, instead
	 * of popping the back stack; auto-repeated presses fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies the same date check as the query button and returns true only when a query actually
	 * started, so other keys and failed checks are left unconsumed.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isEnter = false;

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					if(TextUtils.isEmpty(start_date.getText()) || TextUtils.isEmpty(end_date.getText())){
						Toast.makeText(LingshouActivity.this, "开始日期和结束日期不能为空", Toast.LENGTH_SHORT).show();
					}else{
						loadData();
						isEnter = true;
					}
					break;
				}

			}
			return isEnter;

		}

	};

	/**
	 * Each call attaches a new adapter over the current recordList, which still holds the previous
	 * results until the thread replaces them, then shows an indeterminate, non-cancelable dialog
	 * and starts a thread with a snapshot of the dates and shop code.
	 */
	private void loadData() {
		listView = (ListView) findViewById(R.id.recordListtView);
		listAdapter = new LingshouListViewAdapter(this, recordList);
		listView.setAdapter(listAdapter);

		this.progressDialog = ProgressDialog.show(LingshouActivity.this, "提示",
				"正在查询,请稍后...", true, false);

		QueryThread ut = new QueryThread(queryHandler, start_date.getText()
				.toString(), end_date.getText().toString(), select_shop);
		ut.start();
	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread; it dismisses the dialog, pushes recordList into the
	 * adapter, shows the totals the adapter computes, and toasts when the result is null or empty.
	 */
	Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			listAdapter.setDataList(recordList);
			listAdapter.notifyDataSetChanged();
			TextView tv = (TextView) findViewById(R.id.total);
			tv.setText("总数量:" + String.valueOf(listAdapter.getSumQty())
					+ "\t总金额:" + listAdapter.getSumVal());
			if (recordList == null || recordList.isEmpty()) {
				Toast.makeText(LingshouActivity.this, "无数据", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * The values are copied at construction, so edits to the form while the query runs do not
	 * change it.
	 */
	public class QueryThread extends Thread {
		Handler handler;
		String start_date;
		String end_date;
		String shop_code;

		public QueryThread(Handler h, String s_d, String e_d, String s) {
			handler = h;
			start_date = s_d;
			end_date = e_d;
			shop_code = s;
		}

		/**
		 * If the call throws, recordList is set to null. The message is still sent, so the dialog
		 * is always dismissed.
		 */
		public void run() {
			try {
				recordList = API.lingshouEveryday(start_date, end_date,
						shop_code);
			} catch (Exception e) {
				e.printStackTrace();
				recordList = null;
			}
			// Sent only after recordList is assigned, so the handler always reads the new result.
			handler.sendEmptyMessage(0);
		}
	}
}
