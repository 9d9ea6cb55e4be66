/*
 * Lets the user pick a bonded Bluetooth device, connects to it on a background thread and sends
 * the collected stock-take rows as plain text. The list button fills devices and the visible list
 * in step, so a tapped position indexes both. A tap closes any current socket, remembers the
 * device name and starts ConnectThread, which posts either the connected socket or the error text
 * to connectHandler. Only connectHandler sets socket, on the UI thread, and print and disconnect
 * read it from there.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.service.DBService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Prints the collected stock-take rows on a bonded Bluetooth printer over RFCOMM (serial port
 * profile), GBK-encoded.
 */
public class PrintActivity extends Activity {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Kept in the same order as deviceAdapter's entries, so a list position picks the matching
	 * device.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> deviceAdapter;
	private TextView tv_status;
	/**
	 * Null while not connected; set by connectHandler and cleared by disconnect.
	 */
	private BluetoothSocket socket;
	/**
	 * Saved on tap so that connectHandler can name the device once ConnectThread reports.
	 */
	private String deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("蓝牙打印");
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_status.setText("未连接");
		deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lv_device = (ListView) findViewById(R.id.lv_device);
		lv_device.setAdapter(deviceAdapter);

		findViewById(R.id.bt_matches).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// A null default adapter means the device has no Bluetooth.
				if (adapter == null || !adapter.isEnabled()) {
					Toast.makeText(PrintActivity.this, "蓝牙不可用或未打开", Toast.LENGTH_SHORT).show();
					return;
				}
				devices.clear();
				// Clearing first means a second tap replaces the list instead of appending
				// duplicates.
				devices.addAll(adapter.getBondedDevices());
				deviceAdapter.clear();
				for (BluetoothDevice device : devices) {
					deviceAdapter.add(device.getName() + "\n" + device.getAddress());
				}
				if (devices.isEmpty()) {
					Toast.makeText(PrintActivity.this, "没有已配对的设备", Toast.LENGTH_SHORT).show();
				}
			}
		});

		lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes any previous socket before the new attempt.
				disconnect();
				tv_status.setText("正在连接...");
				deviceName = devices.get(position).getName();
				new ConnectThread(devices.get(position)).start();
			}
		});

		findViewById(R.id.bt_print).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				print();
			}
		});

		findViewById(R.id.bt_disconnect).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disconnect();
				tv_status.setText("已断开");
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
		disconnect();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void disconnect() {
		if (socket != null) {
			try {
				// An IOException on close is only logged; socket is cleared either way.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/** Sends a header, one line per collected row (code, qty) and the total. */
	private void print() {
		if (socket == null) {
			Toast.makeText(this, "请先连接打印机", Toast.LENGTH_SHORT).show();
			return;
		}
		DBService db = new DBService(this);
		ArrayList<ArrayList<String>> rows = db.getBillData();
		if (rows.isEmpty()) {
			Toast.makeText(this, "没有采集数据", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder text = new StringBuilder("盘点清单\n商品代码\t数量\n");
		for (ArrayList<String> row : rows) {
			// Each row prints its first two values separated by a tab; for example, a row [A01, 3]
			// becomes the line A01, tab, 3.
			text.append(row.get(0)).append('\t').append(row.get(1)).append('\n');
		}
		// The total comes from a separate count query, not from summing these rows.
		text.append("合计:").append(db.getCountCollect()).append("\n\n\n");
		try {
			OutputStream out = socket.getOutputStream();
			// GBK encodes the Chinese header text; the whole text goes out in one write followed
			// by a flush.
			out.write(text.toString().getBytes("GBK"));
			out.flush();
			Toast.makeText(this, "打印完成", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, "打印失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	Handler connectHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A what of 1 carries the connected socket in obj; any other value carries the error
			// message.
			if (msg.what == 1) {
				socket = (BluetoothSocket) msg.obj;
				tv_status.setText("已连接:" + deviceName);
			} else {
				tv_status.setText("连接失败:" + msg.obj);
			}
		}
	};

	public class ConnectThread extends Thread {
		private final BluetoothDevice device;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			Message message = connectHandler.obtainMessage();
			try {
				BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
				// connect() blocks until the connection succeeds or fails, which is why it runs
				// off the UI thread.
				s.connect();
				message.what = 1;
				message.obj = s;
			} catch (IOException e) {
				message.what = 0;
				message.obj = e.getMessage();
			}
			message.sendToTarget();
		}
	}
}
