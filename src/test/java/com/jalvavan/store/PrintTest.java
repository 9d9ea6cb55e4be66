/*
 * Tests the print screen: connecting to a bonded printer, writing the collected rows as a
 * GBK-encoded slip, and refusing to print without a connection or without rows.
 */
package com.jalvavan.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;

import com.jalvavan.store.activity.*;
import com.jalvavan.store.service.DBService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The printer is a device: Robolectric's Bluetooth stands in for it. */
public class PrintTest extends StoreTestBase {
	private PrintActivity print;

	/**
	 * Runs before each test: grants Bluetooth connect, enables the adapter and bonds one device
	 * named Printer, then starts the screen so it finds that device.
	 */
	@Before
	public void bondPrinter() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		print = Robolectric.setupActivity(PrintActivity.class);
	}

	private void connect() throws Exception {
		print.findViewById(R.id.bt_matches).performClick();
		ListView devices = (ListView) print.findViewById(R.id.lv_device);
		// Each found device is listed as its name, a newline and its address.
		assertEquals("Printer\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
		devices.performItemClick(null, 0, 0);
		// Selecting the device connects, and the test waits until the status says connected.
		waitFor(() -> text(print, R.id.tv_status).startsWith("已连接"));
	}

	@Test
	public void printsTheCollectedRowsWithHeaderAndTotal() throws Exception {
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		// Two collected rows, with quantities 2 and 1, for the slip.
		db.saveCollect("P1001", 2, "1001");
		db.saveCollect("P1003", 1, "1003");
		connect();
		assertEquals("已连接:Printer", text(print, R.id.tv_status));
		// The private socket field is read by reflection so its written bytes can be inspected.
		BluetoothSocket socket = ReflectionHelpers.getField(print, "socket");
		print.findViewById(R.id.bt_print).performClick();
		assertEquals("打印完成", ShadowToast.getTextOfLatestToast());

		InputStream sink = shadowOf(socket).getOutputStreamSink();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		while (sink.available() > 0) {
			printed.write(sink.read());
		}
		// The slip is a title, a header, one tab-separated line per row, the total 2 + 1 = 3, then
		// two blank lines.
		assertEquals("盘点清单\n商品代码\t数量\nP1001\t2\nP1003\t1\n合计:3\n\n\n", printed.toString("GBK"));

		print.findViewById(R.id.bt_disconnect).performClick();
		assertEquals("已断开", text(print, R.id.tv_status));
		// Back returns to the main screen.
		assertTrue(pressBack(print));
		assertEquals(MainActivity.class.getName(), started(print));
	}

	@Test
	public void printingNeedsAConnectionAndCollectedRows() throws Exception {
		print.findViewById(R.id.bt_print).performClick();
		assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast());
		connect();
		print.findViewById(R.id.bt_print).performClick();
		assertEquals("没有采集数据", ShadowToast.getTextOfLatestToast());
		BluetoothSocket socket = ReflectionHelpers.getField(print, "socket");
		// Nothing is written to the printer when there are no rows.
		assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
	}
}
