/*
 * Logs a store user in and routes to the next screen. The click handler validates the username and
 * starts LoginThread, which calls API.login and, on success, compares the server's version code
 * with the installed one from getVersion. A forced update sends the user to VersionActivity;
 * otherwise the user's shops replace the local shop table, unit code and role go to the
 * "shop_info" preferences, and MainActivity opens. The thread reports through loginHandler using
 * the message's what code, and the handler closes the progress dialog and acts on it on the UI
 * thread.
 */
package com.jalvavan.store.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.api.API;
import com.jalvavan.store.service.DBService;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {

    private EditText ed_username;
    private EditText ed_password;
    private Button login;
    private RadioGroup radioGroup;
    private String select_role;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_login);
	TextView titleTextView = (TextView) findViewById(R.id.TITLE_TEXT);
	titleTextView.setText("门店登录");
	ed_username = (EditText) this.findViewById(R.id.username);
	ed_password = (EditText) this.findViewById(R.id.password);
	login = (Button) this.findViewById(R.id.login);
	radioGroup = (RadioGroup) this.findViewById(R.id.rolegroup);
	// Role "0" is the default until the user picks another radio button.
	select_role = "0";
	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
		int id = group.getCheckedRadioButtonId();
		RadioButton choice = (RadioButton) findViewById(id);
		// Gives "0" when the checked button's text is 店员 and "1" for any other button.
		select_role = choice.getText().toString().equals("店员") ? "0":"1";
	    }
	});
	login.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The name is upper-cased and trimmed before the length check, so a name of only spaces is
		// rejected; the password is sent exactly as typed.
		String username = ed_username.getText().toString().toUpperCase().trim();
		String password = ed_password.getText().toString();
		if(username.length()<=0){
		    Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}else {
		    LoginThread ut = new LoginThread(username,password,select_role); 
		    ut.start();
		    progressDialog= ProgressDialog.show(LoginActivity.this, "登录", "正在登录,请稍后...",true, false); 
		}
	    }
	});
    }
    
	public class LoginThread extends Thread { 
	String username;
	String password;
	String select_role;
	LoginThread(String user,String pass,String role){
	    username = user;
	    password = pass;
	    select_role = role;
	}
	@Override
	public void run() { 
	    // Taken from loginHandler, so sendToTarget at the end delivers it there whatever branch
	    // was taken.
	    Message message = loginHandler.obtainMessage(); 
	    try { 
		Map<String ,String> map = API.login(username,password,select_role);
		// Login succeeds only when the "bool" entry is exactly "true".
		boolean result = map.get("bool").equals("true");
		if (result) {
		    Map<String ,String> map_version = API.version();
		    String nowVersion = getVersion();
		    String versionCode = map_version.get("VERSIONCODE").toString();
		    String version_type = map_version.get("TYPE").toString();
		    //如果从服务器取得的版本号大于当前的版本号
		    if(!"".equals( versionCode ) && !"".equals( nowVersion ) &&Integer.parseInt( versionCode ) > Integer.parseInt( nowVersion )){
			// Type "1" forces the update screen without saving any shop data; any other type
			// continues as a normal login.
			if (version_type.equals("1")){
			    message.what = 2; 
			}else{
				message.what = 1; 
				DBService us = new DBService(LoginActivity.this);
				// The shop table is cleared before the user's shop codes are saved, so only this
				// login's shops remain for the spinners on other screens.
				us.clear("shop");
				us.saveShopList(API.findAllShopCode(username,select_role));
				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("shop_info", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = sharedPreferences.edit();
			    	editor.putString("unit_code",map.get("unit_code").toString());
			    	editor.putString("select_role",select_role);
			    	editor.commit();
			}      
		    } else {  
			message.what = 1; 
			DBService us = new DBService(LoginActivity.this);
			us.clear("shop");
			us.saveShopList(API.findAllShopCode(username,select_role));
			SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("shop_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("unit_code",map.get("unit_code").toString());
			editor.putString("select_role",select_role);
			editor.commit();
		    } 
		} else { 
		    // what codes: 0 server rejection with its message, 1 success, 2 forced update, -1
		    // exception.
		    message.what = 0; 
		    message.obj = map.get("message").toString();
		} 
	    } catch (Exception e) { 
		// String.valueOf turns a null exception message into "null", so the handler's toString
		// call still works.
		message.obj = String.valueOf(e.getMessage()); 
		message.what = -1; 
	    } 
	    message.sendToTarget(); 

	} 
    }
    //登录回调处理
    Handler loginHandler = new Handler() {	// 定义一个Handler，用于处理登录线程与UI间通讯
	@Override
	public void handleMessage(Message msg) {
	    // The dialog is closed first for every outcome.
	    progressDialog.dismiss();
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 0:
		Toast.makeText(getApplicationContext(),msg.obj.toString(), Toast.LENGTH_SHORT).show();
		break;
	    case 1:
		Intent intent = new Intent(LoginActivity.this,
			MainActivity.class);
		startActivity(intent);
		LoginActivity.this.finish();
		break;
	    case 2:
		Intent intentV = new Intent(LoginActivity.this,
			VersionActivity.class);
		startActivity(intentV);
		LoginActivity.this.finish();
		break;
	    default:
		Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
		break;
	    }
	}
    };
    
    /**
     * Returns the installed versionCode as a decimal string, or "" if the package lookup fails.
     */
    public String getVersion() {  
	String version = "";  
	try {  
	    PackageManager manager = getPackageManager();  
	    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);  
	    version = info.versionCode + "";  
	} catch (Exception e) {  
	      
	}  
	return version;  
    } 
}
