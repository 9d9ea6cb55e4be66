/*
 * Loads a box's lines from the server into the local database, then lists them from there and
 * records counted quantities per product. onCreate shows a blocking dialog and starts QueryThread,
 * which calls API.boxChaxun and passes the result to db.BoxSave before signalling queryHandler.
 * The handler reloads the list from the database ordered by prod_code, so a failed fetch still
 * shows the rows stored earlier. A product code plus Enter is looked up within this box; a found
 * line opens a numeric dialog whose value goes to BoxQingdianTask, and totalHandler then
 * recomputes the totals from the database.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.adapter.BoxChaxunListViewAdapter;
import com.jalvavan.store.api.API;
import com.jalvavan.store.entity.Box;
import com.jalvavan.store.service.DBService;
import com.jalvavan.store.task.BoxQingdianTask;
import com.jalvavan.store.util.MessageUtil;

import java.util.List;

/**
 * The contents of one box (extras cn and jiage_type), stored in the local box table, where each
 * product's counted number is entered.
 */
public class BoxChaxunActivity extends Activity {
	/**
	 * Box number from the launching intent; it keys every database query here and the server
	 * query.
	 */
	private String cn;
	/**
	 * Used only as the second argument of API.boxChaxun.
	 */
	private String jiage_type;
	private DBService db;
	private ListView listView;
	private BoxChaxunListViewAdapter listAdapter;
	private ProgressDialog progressDialog;
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boxchaxun);
		cn = getIntent().getExtras().getString("cn");
		jiage_type = getIntent().getExtras().getString("jiage_type");
		db = new DBService(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("箱号:" + cn);
		((EditText) findViewById(R.id.editText1)).setOnKeyListener(onKey);
		listView = (ListView) findViewById(R.id.recordListtView);
		// Starts empty; queryHandler fills it once the fetch finishes or fails.
		listAdapter = new BoxChaxunListViewAdapter(this, null);
		listView.setAdapter(listAdapter);

		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});

		progressDialog = ProgressDialog.show(this, "提示", "正在查询,请稍后...", true, false);
		new QueryThread().start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		startActivity(new Intent(this, BoxActivity.class));
		finish();
	}

	/** Shows the sums of the box's quantities and of the counted quantities. */
	private void showTotal(List<Box> boxs) {
		// Sums over every line; for example, lines with QTY 5 and 3 and counts 5 and 0 show totals
		// of 8 and 5.
		long qty = 0;
		long qingdian = 0;
		for (Box b : boxs) {
			qty += b.getQTY();
			qingdian += b.getQINGDIAN();
		}
		((TextView) findViewById(R.id.total)).setText("总数量:" + qty + "\t清点数量:" + qingdian);
	}

	/** A product code + Enter asks for its counted number. */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter is handled; every other key, and the Enter key-up,
			// returns false so the EditText processes it normally.
			if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
				return false;
			}
			EditText ed = (EditText) v;
			String code = ed.getText().toString().trim();
			// Cleared before the lookup, so the next scan starts in an empty field whatever the
			// outcome.
			ed.setText("");
			final Box box = db.findBoxProdCode(code, cn);
			if (box == null) {
				mPlayer = MediaPlayer.create(BoxChaxunActivity.this, R.raw.alarm);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				Toast.makeText(BoxChaxunActivity.this, "商品" + code + "不在此箱中", Toast.LENGTH_SHORT).show();
				return true;
			}
			final EditText input = new EditText(BoxChaxunActivity.this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			new AlertDialog.Builder(BoxChaxunActivity.this).setTitle(code + " 清点数量").setView(input)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Finds the adapter row that holds this line by id, so the task can
							// update that row; if no row matches, position ends equal to
							// getCount().
							int position = 0;
							while (position < listAdapter.getCount()
									&& !((Box) listAdapter.getItem(position)).getId().equals(box.getId())) {
								position++;
							}
							// Passes the constant 1, the box number and the row position to the
							// task; the line id and the typed count are its execute parameters.
							new BoxQingdianTask(BoxChaxunActivity.this, listAdapter, totalHandler, listView, 1, cn,
									position).execute(box.getId(), Integer.parseInt(input.getText().toString()));
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
	};

	/** BoxQingdianTask's message after a stored count. */
	Handler totalHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Reads the totals back from the database rather than from the adapter, so they match
			// what the task stored.
			showTotal(db.listBoxs(cn, "prod_code"));
		}
	};

	Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// On an error the toast shows msg.obj, and the list is still refreshed from the
			// database.
			if (msg.what == -1) {
				Toast.makeText(BoxChaxunActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			}
			List<Box> boxs = db.listBoxs(cn, "prod_code");
			listAdapter.setDataList(boxs);
			listAdapter.notifyDataSetChanged();
			showTotal(boxs);
		}
	};

	/** Fetches the box's contents and stores them; rows already stored stay. */
	public class QueryThread extends Thread {
		@Override
		public void run() {
			Message message = queryHandler.obtainMessage();
			try {
				List<Box> boxs = API.boxChaxun(cn, jiage_type);
				// The rows are stored before the message is sent, so queryHandler reads the new
				// rows.
				db.BoxSave(cn, boxs);
				message.what = 1;
			} catch (Exception e) {
				MessageUtil.setMessage(message, e);
			}
			message.sendToTarget();
		}
	}
}
