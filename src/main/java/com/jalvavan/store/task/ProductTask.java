/*
 * Downloads the product catalogue and replaces the local product table with it. connecting first
 * clears the table, then requests fixed windows of 10000 from the server, saving each non-empty
 * page and adding its size to total. It stops at the first empty page. doInBackground turns
 * protocol, I/O and JSON errors into a failure message, and onPostExecute shows either the total
 * count or that message. convertInputStreamToString is a standalone helper that reads a stream
 * into text.
 */
package com.jalvavan.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvavan.store.api.API;
import com.jalvavan.store.entity.Product;
import com.jalvavan.store.service.DBService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ProductTask extends AsyncTask<String, Integer, Map<String, Object>> {

    private Context context;

    private ProgressDialog pdialog;

    private Map<String, Object> map;

    /**
     * Running count of products saved in this run, shown in the success toast.
     */
    public Integer total = 0;

    public Integer row = 0;

    public ProductTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Map<String, Object> doInBackground(String... params) {
        map = new HashMap<String, Object>();
        try {
            // Success returns early, so the false flag below is set only after one of the catches
            // ran.
            connecting();
            map.put("bool", true);
            return map;
        } catch (ClientProtocolException e) {
            map.put("message", e.getMessage());
        } catch (IOException e) {
            map.put("message", e.getMessage());
        } catch (JSONException e) {
            map.put("message", e.getMessage());
        }
        map.put("bool", false);
        return map;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        pdialog.dismiss();
        if ((Boolean) result.get("bool") == true) {
            Toast.makeText(context, "数据下载成功," + total, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "数据下载失败," + result.get("message"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        /* 任务开始前，显示进度条 */
        // 显示进度框
        pdialog = ProgressDialog.show(context, "", "数据下载中,请稍后...", true);
    }

    /**
     * Nothing calls publishProgress, so this stays empty, and the dialog shows no count while
     * downloading.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    /**
     * A null or empty encode means utf-8. Each line gets "\n" appended, so non-empty input comes
     * back newline-terminated. After a read error null is returned.
     */
    public static String convertInputStreamToString(InputStream in, String encode) {
        String str = "";
        try {
            String charset = (encode == null || encode.isEmpty()) ? ("utf-8") : (encode);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            StringBuffer sb = new StringBuffer();
            // readLine strips line endings, so input with "\r\n" comes back with "\n" only.
            while ((str = reader.readLine()) != null) {
                sb.append(str).append("\n");
            }
            str = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = null;
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    /**
     * 连接服务器API
     *
     * @throws org.apache.http.client.ClientProtocolException
     * @throws JSONException
     * @throws IOException
     */
    public void connecting() throws ClientProtocolException, IOException, JSONException {
        DBService us = new DBService(context);
        // The table is cleared before any page arrives. If a later page throws, only the pages
        // saved so far remain.
        us.clear("product");
        int start = 1;
        int end = 10000;
        // The window moves by 10000 each round, for example (1,10000), then (10001,20000). Only an
        // empty page ends the loop, so there is always one extra request after the last page of
        // data.
        while (true) {
            List<Product> ps = API.products(start, end);
            if (ps.size() != 0) {
                us.psSave(ps);
                total = total + ps.size();
                start = start + 10000;
                end = end + 10000;
            } else {
                break;
            }
        }
    }

}
