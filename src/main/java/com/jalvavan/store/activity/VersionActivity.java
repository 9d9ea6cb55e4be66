/*
 * Compares the installed versionCode with the latest one reported by the server and offers a
 * download link. initView shows the installed code and disables the download button. VersionThread
 * then fills versionCode, version_type and url, and posts to versionHandler, which displays the
 * server code and enables the button. Download opens url only when the server number is greater.
 * Leaving the screen goes to LoginActivity for a newer version of type "1", otherwise to
 * MainActivity.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.api.API;
import com.jalvavan.store.util.BaseContorl;

import java.util.Map;

public class VersionActivity extends Activity {
	public String versionCode;
	public String version_type;
	public String url;
	/**
	 * Runs only after VersionThread has assigned all three fields, so url is set by the time the
	 * download button becomes clickable.
	 */
	Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TextView atVersion = (TextView) findViewById(R.id.new_version_textview);
			atVersion.setText(versionCode);
			findViewById(R.id.downLoadButton).setEnabled(true);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		initView();
		new VersionThread().start();
		findViewById(R.id.button_return)
				.setOnClickListener(new View.OnClickListener() {

					// A newer server version with TYPE "1" routes to LoginActivity; anything else,
					// an unknown server version too, goes to MainActivity.
					public void onClick(View arg0) {
						Intent intent = new Intent();
						TextView newVersion = (TextView) findViewById(R.id.new_version_textview);
						TextView atVersion = (TextView) findViewById(R.id.at_version_textview);
						// While the server version is still unknown the text is empty, so the
						// first test short-circuits before parseInt and before version_type, which
						// is still null. Example: installed "5", server "6", type "1" leads to
						// LoginActivity; type "0" leads to MainActivity.
						if (newVersion.length() > 0
								&& Integer.parseInt(newVersion.getText().toString()) > Integer
								.parseInt(atVersion.getText().toString())
								&& version_type.equals("1")) {
							intent.setClass(VersionActivity.this,
									LoginActivity.class);
						} else {
							intent.setClass(VersionActivity.this,
									MainActivity.class);
						}
						startActivity(intent);
						finish();
					}
				});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			TextView newVersion = (TextView) findViewById(R.id.new_version_textview);
			TextView atVersion = (TextView) findViewById(R.id.at_version_textview);
			// Same decision as the return button: installed "5", server "6" and type "1" go to
			// login, everything else to MainActivity.
			if (newVersion.length() > 0
					&& Integer.parseInt(newVersion.getText().toString()) > Integer
					.parseInt(atVersion.getText().toString())
					&& version_type.equals("1")) {
				intent.setClass(VersionActivity.this, LoginActivity.class);
			} else {
				intent.setClass(VersionActivity.this, MainActivity.class);
			}
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the installed integer versionCode as a decimal string, e.g. 12 becomes "12", or ""
	 * if the package lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionCode + "";
		} catch (Exception e) {
			return "";
		}

	}

	private void initView() {
		
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(R.string.find_new_version);
		TextView atVersion = (TextView) findViewById(R.id.at_version_textview);
		String nowVersion = getVersion();
		atVersion.setText(nowVersion);
		Button download_button = (Button) findViewById(R.id.downLoadButton);
		// Enabled by versionHandler once the server's version and url are known.
		download_button.setEnabled(false);
		download_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView newVersion = (TextView) findViewById(R.id.new_version_textview);
				TextView atVersion = (TextView) findViewById(R.id.at_version_textview);
				Uri uri = Uri.parse(url);
				// Both texts are parsed as integers: server "6" against installed "5" opens the
				// URL in a viewer; an equal or lower number only shows the up-to-date toast.
				if (Integer.parseInt(newVersion.getText().toString()) > Integer
						.parseInt(atVersion.getText().toString())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					BaseContorl.doShowShortToast(VersionActivity.this,
							R.string.downloading);
				} else {
					Toast.makeText(getApplicationContext(), "当前已经是最新版本无需升级",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// Fetches the latest version info from the server and shows it via versionHandler.
	public class VersionThread extends Thread {
		@Override
		public void run() {
			Message message = versionHandler.obtainMessage();
			Map<String, String> map = null;
			try {
				map = API.version();
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing is known, so the version stays empty and download stays disabled.
				return;
			}

			// All three fields are assigned before sendToTarget, so the handler and the click
			// listeners read the server values.
			versionCode = map.get("VERSIONCODE").toString();
			version_type = map.get("TYPE").toString();
			url = map.get("URL").toString();
			message.sendToTarget();
		}
	}
}
