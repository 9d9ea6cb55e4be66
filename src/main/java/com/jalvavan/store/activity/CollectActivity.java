/*
 * Counts products for a stock-take in the local collect table, one row per product code. Each
 * scanned code is resolved through db.findProduct. An unknown code sounds an alarm and is
 * discarded; a known one either creates its row with quantity 1 or adds 1 to it, and refresh then
 * reloads the list and the total. Tapping a row opens a dialog prefilled with its quantity, and
 * the confirmed number goes to CollectTask, which reports a new total to totalHandler.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.adapter.CollectViewAdapter;
import com.jalvavan.store.entity.Collect;
import com.jalvavan.store.entity.Product;
import com.jalvavan.store.service.DBService;
import com.jalvavan.store.task.CollectTask;

import java.util.HashMap;

/**
 * Stock-take collection: each scanned code of a downloaded product adds 1 to its row; a tapped row
 * takes a typed quantity.
 */
public class CollectActivity extends Activity {
	private DBService db;
	private CollectViewAdapter collectViewAdapter;
	/**
	 * Shared by refresh, which reads the count from the database, and by totalHandler, which shows
	 * the value CollectTask sends.
	 */
	private TextView total;
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("盘点采集");
		db = new DBService(this);
		total = (TextView) findViewById(R.id.total);
		((EditText) findViewById(R.id.erweima)).setOnKeyListener(onKey);
		ListView listView = (ListView) findViewById(R.id.recordListtView);
		collectViewAdapter = new CollectViewAdapter(this, null);
		listView.setAdapter(collectViewAdapter);
		// Fills the list before any scan, so rows collected earlier show at once.
		refresh();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				final HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(position);
				View dialog = LayoutInflater.from(CollectActivity.this).inflate(R.layout.dialog_collect, null);
				final EditText input = (EditText) dialog.findViewById(R.id.et_input);
				// The dialog starts at the stored quantity, so confirming without a change writes
				// the same value back.
				input.setText(row.get("qty").toString());
				new AlertDialog.Builder(CollectActivity.this).setTitle(row.get("prod_code") + " 数量").setView(dialog)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								// The row's id, cast to Integer, and the typed quantity are the
								// task's two parameters.
								new CollectTask(CollectActivity.this, collectViewAdapter, totalHandler).execute(
										(Integer) row.get("id"), Integer.parseInt(input.getText().toString()));
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});
	}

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

	private void refresh() {
		// Ordering by id desc puts the most recently created rows on top.
		collectViewAdapter.setListItems(db.listCollects("id desc"));
		collectViewAdapter.notifyDataSetChanged();
		total.setText("总数:" + db.getCountCollect());
	}

	/** A code + Enter counts one more of the product that the code (prod_code or intl_bc) names. */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
				return false;
			}
			EditText ed = (EditText) v;
			String code = ed.getText().toString().trim();
			// Cleared at once so each scan starts with a fresh code.
			ed.setText("");
			Product product = db.findProduct(code);
			if (product == null) {
				mPlayer = MediaPlayer.create(CollectActivity.this, R.raw.alarm);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				Toast.makeText(CollectActivity.this, "条码" + code + "不存在,请先下载条码", Toast.LENGTH_SHORT).show();
				return true;
			}
			// Rows are keyed by the product's prod_code, not by the scanned text, so two different
			// codes that resolve to one product add to the same row; for example, one scan of each
			// gives qty 2.
			Collect collect = db.findCollect(product.getProd_code());
			if (collect == null) {
				db.saveCollect(product.getProd_code(), 1, product.getProd_id());
			} else {
				db.updateCollect(collect.getId(), collect.getQty() + 1);
			}
			refresh();
			return true;
		}
	};

	/** CollectTask's message carries the new total. */
	Handler totalHandler = new Handler() {
		public void handleMessage(Message msg) {
			total.setText("总数:" + msg.obj);
		}
	};
}
