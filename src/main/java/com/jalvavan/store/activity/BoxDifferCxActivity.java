/*
 * Looks up, on demand, the stored box lines of a chosen date in the local database only, with no
 * server call. The date field starts at today in yyyy-MM-dd form. The button rejects an empty
 * date, reloads the list and shows db.getBoxSumQtyByDate for that date as the difference total.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.adapter.BoxChaxunListViewAdapter;
import com.jalvavan.store.service.DBService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stored box rows of one query date whose counted number differs from the quantity or was
 * never entered.
 */
public class BoxDifferCxActivity extends Activity {
	private BoxChaxunListViewAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boxdiffer_cx);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("差异箱码查询");
		final EditText ed_date = (EditText) findViewById(R.id.editText1);
		ed_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		listAdapter = new BoxChaxunListViewAdapter(this, null);
		((ListView) findViewById(R.id.recordListtView)).setAdapter(listAdapter);

		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String date = ed_date.getText().toString().trim();
				if (date.length() == 0) {
					Toast.makeText(BoxDifferCxActivity.this, "日期不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// A new DBService is made on each click; the list and the total come from two
				// separate queries on the same date text.
				DBService db = new DBService(BoxDifferCxActivity.this);
				// The ordering "cn,prod_code" groups lines by box, then by product.
				listAdapter.setDataList(db.listBoxsDifferByDate(date, "cn,prod_code"));
				listAdapter.notifyDataSetChanged();
				((TextView) findViewById(R.id.total)).setText("差异总数量:" + db.getBoxSumQtyByDate(date));
			}
		});

		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});
	}

	/**
	 * Acts on the first press of Back only and returns to MainActivity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
