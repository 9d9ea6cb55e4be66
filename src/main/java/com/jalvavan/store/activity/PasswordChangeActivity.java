/*
 * Changes the user's password through a remote call. The submit handler checks the three fields in
 * a fixed order, toasts the first problem and focuses the matching field. Once all checks pass it
 * starts a worker thread and shows a blocking progress dialog. The thread reads the unit code and
 * role from the "shop_info" preferences, calls API.passwordChange, and posts a Message to
 * passwordChangeHandler. The handler dismisses the dialog and either returns to MainActivity on
 * success or toasts the error text.
 */
package com.jalvavan.store.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.api.API;

import java.util.Map;

/**
 * 密码修改
 */
public class PasswordChangeActivity extends Activity {

	private EditText ed_oldpassword;//旧密码
	private EditText ed_newpassword;//新密码
	private EditText ed_newpassword2;//确认新密码
	private Button submit;//修改
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change);
		
		TextView title = (TextView)findViewById(R.id.TITLE_TEXT);
		title.setText("密码修改");
		
		ed_oldpassword = (EditText) findViewById(R.id.oldpassword);
		ed_newpassword = (EditText) findViewById(R.id.newpassword);
		ed_newpassword2 = (EditText) findViewById(R.id.newpassword2);
		submit=(Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					String oldpassword = ed_oldpassword.getText().toString();
					String newpassword = ed_newpassword.getText().toString();
					String newpassword2 = ed_newpassword2.getText().toString();
					
					// Checks run in order and only the first failure is reported; for example old
					// "a", new "b", confirm "c" gives the mismatch toast and focuses the
					// new-password field.
					if (oldpassword.length() <= 0) {
						Toast.makeText(PasswordChangeActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
						ed_oldpassword.requestFocus();
					} else if (newpassword.length() <= 0) {
						Toast.makeText(PasswordChangeActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
						ed_newpassword.requestFocus();
					} else if (newpassword2.length() <= 0) {
						Toast.makeText(PasswordChangeActivity.this, "确认新密码不能为空", Toast.LENGTH_SHORT).show();
						ed_newpassword2.requestFocus();
					} else if (!newpassword.equals(newpassword2)) {
						Toast.makeText(PasswordChangeActivity.this, "新密码和确认新密码不一致", Toast.LENGTH_SHORT).show();
						ed_newpassword.requestFocus();
					}else if (oldpassword.equals(newpassword)) {
						Toast.makeText(PasswordChangeActivity.this, "旧密码和新密码不能相同", Toast.LENGTH_SHORT).show();
						ed_newpassword.requestFocus();
					} else {
						new PasswordChangeThread(oldpassword,newpassword).start();
						// The thread starts before this assignment, but the handler runs on the
						// main thread, which is busy with this click callback, so the dialog is
						// always assigned before handleMessage can dismiss it. The dialog is
						// indeterminate and cannot be cancelled.
						progressDialog = ProgressDialog.show(PasswordChangeActivity.this, "修改密码","正在修改密码,请稍后...",true, false);
					}
			}
		});
		
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PasswordChangeActivity.this, MainActivity.class);
				startActivity(intent);
				PasswordChangeActivity.this.finish();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler passwordChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes for every result code.
			progressDialog.dismiss();// 关闭提示框
			super.handleMessage(msg);
			switch (msg.what) {
			// -1 means an exception in the worker thread and 0 means the server refused; both show
			// the text carried in msg.obj.
			case -1:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 0: // 失败
			    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// On success msg.obj is left unset, which is fine because this branch does not read
			// it.
			case 1: // 成功，显示菜单
				Intent intent = new Intent(PasswordChangeActivity.this, MainActivity.class);
				startActivity(intent);
				PasswordChangeActivity.this.finish();
				break;
			default:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public class PasswordChangeThread extends Thread {
		String oldpassword, newpassword;
		PasswordChangeThread( String oldPassword,String newPassword) {
			this.oldpassword = oldPassword;
			this.newpassword = newPassword;
		}
		@Override
		public void run() {
			// obtainMessage targets passwordChangeHandler, so sendToTarget below delivers the
			// message there.
			Message message = passwordChangeHandler.obtainMessage();
			try {
			    SharedPreferences sharedPreferences_read = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
			    // Missing preferences fall back to an empty unit code and role "0" instead of
			    // null.
			    String unit_code = sharedPreferences_read.getString("unit_code", "");
			    String select_role = sharedPreferences_read.getString("select_role", "0");
				Map<String, String> resultMap = API.passwordChange(unit_code, oldpassword, newpassword,select_role);
				// The result map carries "bool" and "message"; any value other than "true" counts
				// as failure.
				if (resultMap.get("bool").equals("true")) {				    
					message.what = 1; // 成功
				} else {
					message.what = 0; // 失败
					message.obj = resultMap.get("message").toString();
				}
			} catch (Exception e) {
				// Catches every failure, including a missing "bool" key, and String.valueOf turns
				// a null exception message into text so the handler's toString call does not
				// throw.
				message.obj = String.valueOf(e.getMessage());
				message.what = -1;
			}
			message.sendToTarget();
		}

	}
	
	
}
