/*
 * Collects a barcode, a picture address and remarks, then posts them from a background thread and
 * reports the outcome on the UI thread. The scan button starts CaptureActivity for a result, and
 * onActivityResult copies its "result" extra into the barcode field. Submit shows a progress
 * dialog and starts SaveThread, which calls API.feedbackSave with the unit_code from the shop_info
 * preferences and posts one message to saveHandler. saveHandler dismisses the dialog, plays a
 * sound, toasts the server text and, only on success, returns to BadProductActivity.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.api.API;
import com.jalvavan.store.util.MessageUtil;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

/**
 * Adds a defective-product feedback: barcode (typed or scanned), picture address and description.
 */
public class BadProductAddActivity extends Activity {
	private EditText ed_erweima;
	private EditText ed_imageurl;
	private EditText ed_remarks;
	/**
	 * Set just before SaveThread starts, and dismissed by saveHandler, so the handler relies on
	 * submit having created it first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Replaced on each result; each player releases itself in its completion listener.
	 */
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bad_product_add);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("残次品反馈");
		ed_erweima = (EditText) findViewById(R.id.erweima);
		ed_imageurl = (EditText) findViewById(R.id.imageurl);
		ed_remarks = (EditText) findViewById(R.id.remarks);

		findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(BadProductAddActivity.this, CaptureActivity.class), 0);
			}
		});

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the barcode is trimmed and checked; the picture address and remarks are
				// sent as typed, possibly empty.
				String barcode = ed_erweima.getText().toString().trim();
				if (barcode.length() == 0) {
					Toast.makeText(BadProductAddActivity.this, "条码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Indeterminate and not cancelable, so the screen waits until saveHandler
				// dismisses it.
				progressDialog = ProgressDialog.show(BadProductAddActivity.this, "提示", "正在提交,请稍后...", true, false);
				new SaveThread(barcode, ed_imageurl.getText().toString(), ed_remarks.getText().toString()).start();
			}
		});

		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves the field unchanged.
		if (resultCode == RESULT_OK) {
			ed_erweima.setText(data.getExtras().getString("result"));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press acts, so a held key does not open the
		// list screen again and again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the list screen anew and finishes this one.
	 */
	private void back() {
		startActivity(new Intent(this, BadProductActivity.class));
		finish();
	}

	/** what 1: saved, back to the list; 0 refused, -1 error: alarm and the message. */
	Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			mPlayer = MediaPlayer.create(BadProductAddActivity.this, msg.what == 1 ? R.raw.success : R.raw.alarm);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mPlayer.start();
			Toast.makeText(getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			if (msg.what == 1) {
				back();
			}
		}
	};

	public class SaveThread extends Thread {
		private final String barcode;
		private final String imageurl;
		private final String remarks;

		SaveThread(String barcode, String imageurl, String remarks) {
			this.barcode = barcode;
			this.imageurl = imageurl;
			this.remarks = remarks;
		}

		@Override
		public void run() {
			// Obtained from saveHandler, so sendToTarget delivers it on the UI thread that created
			// the handler.
			Message message = saveHandler.obtainMessage();
			try {
				SharedPreferences sp = getSharedPreferences("shop_info", MODE_PRIVATE);
				Map<String, String> map = API.feedbackSave(barcode, imageurl, remarks, sp.getString("unit_code", ""));
				// Any bool value other than the string true, including a missing key, counts as
				// refused (0).
				message.what = "true".equals(map.get("bool")) ? 1 : 0;
				message.obj = map.get("message");
			} catch (Exception e) {
				MessageUtil.setMessage(message, e);
			}
			message.sendToTarget();
		}
	}
}
