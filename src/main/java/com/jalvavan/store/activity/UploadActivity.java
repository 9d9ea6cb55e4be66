/*
 * Uploads the locally collected stock-count rows for the warehouse code typed by the user. A click
 * first checks that the typed code is non-empty, that it equals the "unit_code" stored in the
 * "shop_info" preferences, and that the collect list is not empty. Only then does it show a
 * progress dialog and start UploadThread. The thread sends one Message to uploadHandler whether
 * the upload succeeds or throws; the handler dismisses the dialog, clears the input and gives
 * sound plus toast or alert feedback. The return button and the back key both open MainActivity
 * and finish this screen.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.api.API;
import com.jalvavan.store.service.DBService;
import com.jalvavan.store.task.UploadCaijiTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends Activity {
	private EditText edittext;
	private Button button2;
	private ProgressDialog progressDialog;
	private MediaPlayer mPlayer;
	/**
	 * Created with the no-argument constructor during activity construction, so messages run on
	 * the main thread. what is 1 when the server reported "bool" as "true", 0 for any other reply
	 * and -1 when the thread caught an exception. progressDialog is dismissed first, so it must
	 * have been shown before UploadThread started.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			super.handleMessage(msg);
			final EditText edittext = (EditText) findViewById(R.id.editText1);
			edittext.post(new Runnable() {
				@Override
				public void run() {
					edittext.setText("");
				}
			});
			switch (msg.what) {
			case 1:
				// Each result creates a new player; the completion listener releases it once the
				// sound ends, and mPlayer only keeps the most recent one.
				mPlayer = MediaPlayer.create(UploadActivity.this,
						R.raw.success);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				mPlayer = MediaPlayer.create(UploadActivity.this, R.raw.alarm);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				// Both server refusals (0) and exceptions (-1) end here. The dialog cannot be
				// cancelled, so only its button closes it, and that button clears the input once
				// more.
				AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setCancelable(false);
				builder.setTitle("警告");
				builder.setMessage(msg.obj.toString());
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final EditText edittext = (EditText) findViewById(R.id.editText1);
								edittext.post(new Runnable() {
									@Override
									public void run() {
										edittext.setText("");
									}
								});
							}
						});
				builder.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		button2 = (Button) findViewById(R.id.button2);
		this.edittext =  (EditText) findViewById(R.id.editText1);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("盘点数据上传");
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(UploadActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
		// The stored code defaults to "", so with nothing saved under "unit_code" any non-empty
		// input fails the equality check.
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String unit_code = edittext.getText().toString().trim();
				SharedPreferences sharedPreferences = getSharedPreferences(
						"shop_info", Context.MODE_PRIVATE);
				String user_code = sharedPreferences.getString("unit_code", "");
				if (unit_code == null || unit_code.length() <= 0) {
					Toast.makeText(UploadActivity.this, "仓库编号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!user_code.equals(unit_code)) {
						Toast.makeText(UploadActivity.this, "登录的账号和仓库编号不一致", Toast.LENGTH_SHORT).show();
					} else {
						DBService us = new DBService(UploadActivity.this);
						// This query only decides whether there is anything to send; UploadThread
						// runs the same query again to build the payload.
						List<HashMap<String, Object>> collectList =us.listCollects("prod_code asc");
						if(collectList.size()==0){
							Toast.makeText(UploadActivity.this, "上传失败,采集数据为空", Toast.LENGTH_SHORT).show();
						}else{
							// Indeterminate and not cancellable, so it stays up until
							// uploadHandler dismisses it.
							progressDialog = ProgressDialog.show(
									UploadActivity.this, "提示", "正在查询,请稍后...",
									true, false);
							new UploadThread(unit_code).start();
						}
					}
				}
			}
		});
	}

	/**
	 * Hands the code to UploadCaijiTask as its single execute argument, instead of using
	 * UploadThread and uploadHandler.
	 */
	public void upload_caiji(String unit_code) {
		UploadCaijiTask asyncTask = new UploadCaijiTask(this);
		asyncTask.execute(new String[] { unit_code });
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.upload, menu);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down is handled (repeat count 0); returning true stops the default
		// back behaviour, so MainActivity is opened explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(UploadActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Sends the collected stock as JSON to the server and reports the result to uploadHandler.
	public class UploadThread extends Thread {
		String unit_code;

		UploadThread(String a) {
			unit_code = a;
		}

		@Override
		public void run() {
			// Obtained before the try so the catch can still fill it in and the single
			// sendToTarget below always reports back.
			Message message = uploadHandler.obtainMessage();
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// The form has two fields, unit_code and json, in prod_code order; a row with
				// prod_id "A7" and qty "3" becomes json {"stock":[{"prod_id":"A7","qty":3}]}.
				pairs.add(new BasicNameValuePair("unit_code", unit_code));
				DBService us = new DBService(UploadActivity.this);
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				List<HashMap<String, Object>> collectList =us.listCollects("prod_code asc");
				int length = collectList.size();
				for (int i = 0; i < length; i++) {
					HashMap<String, Object> row = collectList.get(i);
					String prod_id = row.get("prod_id").toString();
					// A missing prod_id or qty key, or a qty that is not an integer string, throws
					// here and turns the whole upload into a what -1 message.
					Integer qty = Integer.parseInt(row.get("qty").toString());
					JSONObject collectObject = new JSONObject();
					try {
						collectObject.put("prod_id", prod_id);
						collectObject.put("qty", qty);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(collectObject);
				}
				try {
					object.put("stock", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pairs.add(new BasicNameValuePair("json", object.toString()));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
				JSONObject result = API.uploadCaiji(entity);

				// A reply without "bool" or "message" makes getString throw, which is reported as
				// -1; any "bool" text other than exactly "true" counts as a refusal.
				String bool = result.getString("bool");
				if (bool.equals("true")) {
					message.what = 1;
					message.obj = result.getString("message");
				} else {
					message.what = 0;
					message.obj = result.getString("message");
				}

			} catch (Exception e) {
				// String.valueOf gives the text "null" when the exception has no message, so the
				// handler's msg.obj.toString() still has an object.
				message.obj = String.valueOf(e.getMessage());
				message.what = -1;
			}
			message.sendToTarget();
		}
	}

}
