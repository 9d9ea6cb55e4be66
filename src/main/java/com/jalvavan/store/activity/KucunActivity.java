/*
 * Queries store stock for a scanned or typed code across every shop saved in the local database.
 * Enter in the code field, or a scan result replayed as Enter key events, binds a new list
 * adapter, opens a blocking progress dialog and starts QueryThread. The worker builds a quoted
 * list of shop codes from DBService, fetches the stock rows and the product image entry through
 * API, and stores them in the shared fields recordList and goodsImg. It then sends an empty
 * message to queryHandler. On the main thread the handler moves the code into the field's hint,
 * closes the dialog, refreshes the list and shows or hides the product picture.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.adapter.KucunListViewAdapter;
import com.jalvavan.store.api.API;
import com.jalvavan.store.service.DBService;
import com.jalvavan.store.util.AES;
import com.loopj.android.image.SmartImageView;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KucunActivity extends Activity {
	private EditText ed_erweima;
	/**
	 * Written by QueryThread on its worker thread and read by queryHandler after the message; null
	 * when the stock query fails.
	 */
	List<Map<String, Object>> recordList;
	/**
	 * Image lookup result; its PIC value is appended to a fixed image address to load the product
	 * picture.
	 */
	Map<String,String> goodsImg;
	KucunListViewAdapter listAdapter;
	ListView listView;
	ProgressDialog progressDialog;
	Button refreshButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kucun);
		ed_erweima = (EditText) this.findViewById(R.id.erweima);
		ed_erweima.setOnKeyListener(onKey);

		TextView tv_title = (TextView) findViewById(R.id.TITLE_TEXT);
		tv_title.setText("门店库存查询");

		ImageButton but = (ImageButton) findViewById(R.id.scan);
		but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent openCameraIntent = new Intent(KucunActivity.this,
						CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});

		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(KucunActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reply is used as the scanned code; the two key events make onKey start the
		// query.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			ed_erweima.setText(scanResult);			
			ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_ENTER));
			ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_ENTER));
		}
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter down starts a query, so the up event of the same key press does not start
			// a second one.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				EditText ed = (EditText) KucunActivity.this
						.findViewById(R.id.erweima);
				String code = ed.getText().toString();
				
				// The stored unit_code is handed to the thread as its key, with an empty string
				// when none has been saved.
				SharedPreferences sp = getSharedPreferences("shop_info", MODE_PRIVATE);
				String unit_code=sp.getString("unit_code","");
				
				listView = (ListView) KucunActivity.this
				.findViewById(R.id.recordListtView);
				// A fresh adapter is bound on every Enter, seeded with the previous result, which
				// is null before the first query.
				listAdapter = new KucunListViewAdapter(
						KucunActivity.this, recordList);
		        listView.setAdapter(listAdapter);
				
				progressDialog = ProgressDialog.show(KucunActivity.this, "提示",
						"正在查询,请稍后...", true, false);
				QueryThread qt = new QueryThread(queryHandler,code,unit_code);
				qt.start();
				return true;
			}
			return false;
		}
	};

	Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			final EditText ed = (EditText) KucunActivity.this
					.findViewById(R.id.erweima);
			final SmartImageView iv = (SmartImageView) KucunActivity.this
					.findViewById(R.id.product_image);

			// Posted so it runs after this message is handled; the hint keeps the queried code
			// visible, decrypted by AES when that works and raw when decrypt returns null, while
			// the field is emptied for the next entry.
			ed.post(new Runnable() {
				public void run() {
					ed.requestFocus();
					String xianghao = ed.getText().toString();
					xianghao = AES.decrypt(xianghao);
					if (xianghao == null) {
						ed.setHint(ed.getText());
					} else {
						ed.setHint(xianghao);
					}
					ed.setText("");
				}
			});

			progressDialog.dismiss();
			// With rows present the list is refreshed, and the picture is shown only when the
			// image lookup returned entries.
			if (recordList != null && !recordList.isEmpty()) {
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				if(goodsImg != null && !goodsImg.isEmpty()){
					iv.setImageUrl("http://image.store.example/"+goodsImg.get("PIC"));
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			} else {
				// An empty or null result is still passed to the adapter, the picture is hidden
				// and a short toast reports no data.
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				iv.setVisibility(View.INVISIBLE);
				Toast.makeText(KucunActivity.this, "无数据", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public class QueryThread extends Thread {
		Handler handler;
		String code;
		String key;

		public QueryThread(Handler h, String c, String k) {
			handler = h;
			code = c;
			key = k;
		}

		public void run() {
			try {
				DBService dbService= new DBService(
						KucunActivity.this);
				List<HashMap<String,Object>> listShops=dbService.listShops("shop_name");
				
				// Builds a quoted, comma-separated list of shop codes: codes A1 and B2 give
				// 'A1','B2', and no shops give an empty string.
				String unitCodeStr="";
				for(int i=0;i<listShops.size();i++){
					HashMap<String,Object> oneShop=listShops.get(i);
					
					unitCodeStr=unitCodeStr+"'"+oneShop.get("shop_code")+"'";
					if(i<listShops.size()-1){
						unitCodeStr=unitCodeStr+",";
					}
				}
				// Both fields are cleared first, so a call that throws leaves its field null.
				recordList = null;
				goodsImg = null;
				// The image lookup runs after the stock lookup, so if kucun throws, findGoodsImg
				// is skipped and goodsImg stays null.
				recordList=API.kucun(code,unitCodeStr);
				goodsImg=API.findGoodsImg(code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after a caught exception as well, so the dialog is dismissed and the handler
			// shows the empty-result path.
			handler.sendEmptyMessage(0);
		}
	}

	// 物理后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, not key repeats, returns to MainActivity and finishes this screen;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);// complete default back-key
												// operation.
	}
	

}
