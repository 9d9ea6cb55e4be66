/*
 * Runs as an AsyncTask in three steps. onPreExecute opens a progress dialog on the UI thread.
 * doInBackground builds a JSON body from every collect row and posts it through API.uploadCaiji,
 * and onPostExecute closes the dialog and shows the outcome. No error escapes the background step,
 * because any exception becomes bool false with its message.
 */
package com.jalvavan.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvavan.store.api.API;
import com.jalvavan.store.service.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the collected rows (prod_id, qty) for the unit code given as the only parameter, and
 * shows the server's answer as a toast.
 */
public class UploadCaijiTask extends AsyncTask<String, Integer, Map<String, Object>> {

	private ProgressDialog pdialog;

	private Context context;

	public UploadCaijiTask(Context context) {
		this.context = context;
	}

	@Override
	protected Map<String, Object> doInBackground(String... params) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONArray array = new JSONArray();
			for (HashMap<String, Object> row : new DBService(context).listCollects("prod_code asc")) {
				// Each row becomes an object with prod_id as text and qty as a number; for
				// example, prod_id P1 counted 3 gives {"prod_id":"P1","qty":3}, and all rows are
				// wrapped as {"stock":[...]}.
				array.put(new JSONObject().put("prod_id", row.get("prod_id").toString())
						.put("qty", Integer.parseInt(row.get("qty").toString())));
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("unit_code", params[0]));
			pairs.add(new BasicNameValuePair("json", new JSONObject().put("stock", array).toString()));
			JSONObject result = API.uploadCaiji(new UrlEncodedFormEntity(pairs));
			// Only the exact string true counts as success; the result is stored as a Boolean for
			// onPostExecute.
			map.put("bool", result.getString("bool").equals("true"));
			map.put("message", result.getString("message"));
		} catch (Exception e) {
			map.put("bool", false);
			map.put("message", e.getMessage());
		}
		return map;
	}

	@Override
	protected void onPostExecute(Map<String, Object> map) {
		// pdialog was set in onPreExecute, which AsyncTask runs before this.
		pdialog.dismiss();
		if ((Boolean) map.get("bool") == true) {
			Toast.makeText(context, map.get("message").toString(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "上传失败,原因：" + map.get("message"), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		pdialog = ProgressDialog.show(context, "", "数据上传中,请稍后...", true);
	}
}
