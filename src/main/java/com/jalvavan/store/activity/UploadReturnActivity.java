/*
 * Uploads the locally collected return quantities for the warehouse code typed by the user. It
 * keeps UploadActivity's flow: the click handler validates the code against the stored "unit_code"
 * and checks that the collect list is non-empty. It then shows a progress dialog and starts
 * UploadThread, whose single Message drives uploadHandler's feedback. The payload differs: each
 * row's prod_code is sent under the key "prod_cls", and it goes to API.uploadReturn. Return and
 * back both lead to MainActivity.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadReturnActivity extends Activity {
	private EditText edittext;
	private Button button2;
	private ProgressDialog progressDialog;
	private MediaPlayer mPlayer;
	/**
	 * Bound to the main thread because the field is initialised during activity construction. It
	 * expects progressDialog to be showing, and reads what as 1 (server "bool" is "true"), 0
	 * (refused) or -1 (exception in the thread).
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
				// A fresh MediaPlayer per result; the completion listener frees it after playback,
				// while the field only points at the latest one.
				mPlayer = MediaPlayer.create(UploadReturnActivity.this,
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
				mPlayer = MediaPlayer.create(UploadReturnActivity.this, R.raw.alarm);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				// Refusals and exceptions share this alert. setCancelable(false) forces the user
				// through the button, whose handler clears the input field again.
				AlertDialog.Builder builder = new AlertDialog.Builder(UploadReturnActivity.this);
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
		setContentView(R.layout.activity_upload_return);
		button2 = (Button) findViewById(R.id.button2);
		this.edittext =  (EditText) findViewById(R.id.editText1);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("退货数据上传");
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(UploadReturnActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
		// Checks run in order: blank input, mismatch with the stored code (defaulting to "", which
		// no non-empty input matches), then an empty collect list; each shows its own toast and
		// stops.
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String unit_code = edittext.getText().toString().trim();
				SharedPreferences sharedPreferences = getSharedPreferences(
						"shop_info", Context.MODE_PRIVATE);
				String user_code = sharedPreferences.getString("unit_code", "");
				if (unit_code == null || unit_code.length() <= 0) {
					Toast.makeText(UploadReturnActivity.this, "仓库编号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!user_code.equals(unit_code)) {
						Toast.makeText(UploadReturnActivity.this, "登录的账号和仓库编号不一致", Toast.LENGTH_SHORT).show();
					} else {
						DBService us = new DBService(UploadReturnActivity.this);
						// This list is only tested for emptiness; the thread queries it again to
						// build the JSON.
						List<HashMap<String, Object>> collectList =us.listCollects("prod_code asc");
						if(collectList.size()==0){
							Toast.makeText(UploadReturnActivity.this, "上传失败,采集数据为空", Toast.LENGTH_SHORT).show();
						}else{
							// It cannot be cancelled by the user; only uploadHandler dismisses it.
							progressDialog = ProgressDialog.show(
									UploadReturnActivity.this, "提示", "正在查询,请稍后...",
									true, false);
							new UploadThread(unit_code).start();
						}
					}
				}
			}
		});
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.upload, menu);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeated back press opens MainActivity and finishes; returning true
		// prevents the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(UploadReturnActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Sends the collected return quantities as JSON to the server and reports the result to uploadHandler.
	public class UploadThread extends Thread {
		String unit_code;

		UploadThread(String a) {
			unit_code = a;
		}

		@Override
		public void run() {
			// Taken before the try so that every path, including the catch, ends at the one
			// sendToTarget call.
			Message message = uploadHandler.obtainMessage();
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// Rows are read in prod_code order; a row with prod_code "R12" and qty "4" is sent
				// as json {"stock":[{"prod_cls":"R12","qty":4}]}.
				pairs.add(new BasicNameValuePair("unit_code", unit_code));
				DBService us = new DBService(UploadReturnActivity.this);
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				List<HashMap<String, Object>> collectList =us.listCollects("prod_code asc");
				int length = collectList.size();
				for (int i = 0; i < length; i++) {
					HashMap<String, Object> row = collectList.get(i);
					String prod_cls= row.get("prod_code").toString();
					// A missing key or a non-integer qty throws, which aborts the loop and reports
					// -1 with the exception's message.
					Integer qty = Integer.parseInt(row.get("qty").toString());
					JSONObject collectObject = new JSONObject();
					try {
						collectObject.put("prod_cls", prod_cls);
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
				JSONObject result = API.uploadReturn(entity);

				// Only the exact text "true" counts as success; missing "bool" or "message" keys
				// throw and are reported as -1.
				String bool = result.getString("bool");
				if (bool.equals("true")) {
					message.what = 1;
					message.obj = result.getString("message");
				} else {
					message.what = 0;
					message.obj = result.getString("message");
				}

			} catch (Exception e) {
				// Wrapping in String.valueOf keeps msg.obj non-null when getMessage() returns
				// null.
				message.obj = String.valueOf(e.getMessage());
				message.what = -1;
			}
			message.sendToTarget();
		}
	}
}
