/*
 * Empties data in the background using the first execute argument, the same clear call ProductTask
 * makes with "product". A modal progress dialog covers the work. The outcome comes back in a
 * "bool"/"message" map and is shown as a toast. Any exception from clear becomes a failure toast
 * with its message.
 */
package com.jalvavan.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvavan.store.service.DBService;

import java.util.HashMap;
import java.util.Map;

public class ClearTask extends AsyncTask<String, Integer, Map<String, Object>> {

	private ProgressDialog pdialog;

    private Context context;

    private Map<String, Object> map;

	public ClearTask(Context context) {
        this.context = context;
	}

	@Override
    protected Map<String, Object> doInBackground(String... params) {
		map = new HashMap<String, Object>();
        DBService us = new DBService(context);
		try {
			// A missing argument throws inside the try and is reported like any other failure.
			us.clear(params[0]);
			map.put("bool", true);
		} catch (Exception e) {
			map.put("bool", false);
			map.put("message", e.getMessage());
		}
		return map;
    }

	@Override
    protected void onPostExecute(Map<String, Object> map) {
		/* 任务完成后，取消进度条显示 */
        pdialog.dismiss();
        if ((Boolean) map.get("bool") == true) {
            Toast.makeText(context, "数据清空成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "数据清空失败,原因：" + map.get("message"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
		/* 任务开始前，显示进度条 */
        // 显示进度框
        pdialog = ProgressDialog.show(context, "", "数据清空中,请稍后...", true);
    }

}
