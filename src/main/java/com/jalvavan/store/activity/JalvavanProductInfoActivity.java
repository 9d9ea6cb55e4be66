/*
 * Looks up a product by code and shows the answer, the way it arrives, in colour and sound. The
 * code comes from typing followed by Enter, or from a scan in CaptureActivity whose result is
 * typed in by synthetic Enter key events. The Enter listener opens a blocking progress dialog and
 * starts QueryThread, which calls API.findJalvavanProductInfo off the main thread and encodes the
 * outcome as a Message for queryHandler. The handler runs on the main thread, closes the dialog,
 * clears the views, then fills them according to msg.what and plays a success or alarm sound.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.api.API;
import com.jalvavan.store.util.MessageUtil;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询商品描述
 */
public class JalvavanProductInfoActivity extends Activity {
	/**
	 * Player for the latest result sound; each handler run replaces it, and its completion
	 * listener releases it once playback ends.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Opened when a query starts and dismissed by queryHandler when the worker's message arrives;
	 * both steps run on the main thread.
	 */
	ProgressDialog progressDialog;
	private EditText ed_erweima;
	private TextView product_info;
	private TextView prod_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jalvavan_product_info);
		
		TextView tv_title=(TextView) findViewById(R.id.TITLE_TEXT);
		tv_title.setText("商品信息");
		ed_erweima = (EditText) this.findViewById(R.id.erweima);
		ed_erweima.setOnKeyListener(onKey);
		product_info = (TextView) this.findViewById(R.id.product_info);
		prod_code = (TextView) this.findViewById(R.id.prod_code);
		
		ImageButton but = (ImageButton) findViewById(R.id.scan);
		but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent openCameraIntent = new Intent(JalvavanProductInfoActivity.this,CaptureActivity.class);
				// The request code 0 is not checked in onActivityResult, so any RESULT_OK reply is
				// treated as a scan result.
				startActivityForResult(openCameraIntent, 0);
			}
		});
		
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(JalvavanProductInfoActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves the field and the shown result unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			ed_erweima.setText(scanResult);
			// The synthetic Enter down reaches onKey, which starts the query just as a typed Enter
			// would; the up event that follows is ignored there.
			ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
			ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_ENTER));
		}
	}
	
	/**
	 * 事件监听
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter down starts a query, so the up event of the same press cannot start a
			// second one; other keys return false and keep their default editing.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {

				EditText ed = (EditText) JalvavanProductInfoActivity.this
						.findViewById(R.id.erweima);
				String erweima = ed.getText().toString();
				
				// Indeterminate and not cancelable, so the field cannot be changed while the query
				// runs.
				progressDialog = ProgressDialog.show(
						JalvavanProductInfoActivity.this, "提示", "正在查询,请稍后...",
						true, false);

				QueryThread qt = new QueryThread(erweima);
				qt.start();
				return true;
			}
			return false;
		}
	};

	Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			super.handleMessage(msg);
			String l_message;
			// l_message is only used by the default branch; a null obj gives an empty toast
			// instead of failing on toString.
			if (msg.obj == null) {
				l_message = "";
			} else {
				l_message = msg.obj.toString();
				
			}
			
			EditText ed = (EditText) JalvavanProductInfoActivity.this
					.findViewById(R.id.erweima);
			// The code is read before the field is cleared so it can still be shown in prod_code;
			// the field is emptied ready for the next scan.
			String erweima = ed.getText().toString();
			ed_erweima.setText("");
			product_info.setText("");
			prod_code.setText("");

			// The what values come from QueryThread: 0 when bool is not true (red text), 1 when it
			// is true (green), 2 when the result map is empty (blue); all three play the success
			// sound.
			switch (msg.what) {
			case 0:
				prod_code.setText(erweima);
				product_info.setText(msg.obj.toString());
				product_info.setTextColor(getResources().getColor(R.color.red));
				mPlayer = MediaPlayer.create(JalvavanProductInfoActivity.this,
						R.raw.success);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				break;
			case 1:
				prod_code.setText(erweima);
				product_info.setText(msg.obj.toString());
				product_info
						.setTextColor(getResources().getColor(R.color.green));
				mPlayer = MediaPlayer.create(JalvavanProductInfoActivity.this,
						R.raw.success);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				break;
			case 2:
				prod_code.setText(erweima);
				product_info.setText(msg.obj.toString());
				product_info
						.setTextColor(getResources().getColor(R.color.blue));
				mPlayer = MediaPlayer.create(JalvavanProductInfoActivity.this,
						R.raw.success);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				break;
			// Any other what, such as one set by MessageUtil.setMessage after an exception, plays
			// the alarm and toasts the message text while the code and info views stay empty.
			default:
				mPlayer = MediaPlayer.create(JalvavanProductInfoActivity.this,
						R.raw.alarm);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				Toast.makeText(getApplicationContext(), l_message,
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	};
	
	/**
	 * Does only the lookup and message building; all view changes happen in queryHandler.
	 */
	public class QueryThread extends Thread {
		int userid;
		String erweima;

		QueryThread(String erweima) {
			this.erweima = erweima;
		}

		@Override
		public void run() {
			Message message = queryHandler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			try {
				 map=API.findJalvavanProductInfo(erweima);
                if(!map.isEmpty()){
                	// A non-empty map is expected to hold bool and message entries; if either is
                	// missing the resulting exception is handled by the catch below.
                	if(map.get("bool").equals("true")){
                		message.what = 1;
                		message.obj = map.get("message").toString(); 
                	}else{
                		message.what = 0;
                		message.obj = map.get("message").toString(); 
                	}
                }else{
                	message.what = 2;
					message.obj = "商品不存在"; 
                }
			} catch (Exception e) {
				MessageUtil.setMessage(message, e);
			}
			// Sent after both the normal and the exception path, so the dialog is dismissed either
			// way.
			message.sendToTarget();
		}
	}

	//物理后退键
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
	    // Only the first press is intercepted, not key repeats; it returns to MainActivity and
	    // finishes this screen instead of the default back action.
	    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){ 
	    	Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
	        return true; 
	    } 
	    return super.onKeyDown(keyCode, event);//complete default back-key operation.
	}

}
