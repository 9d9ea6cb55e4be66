/*
 * Saves a counted quantity for a box entry off the UI thread and then reloads that box's list.
 * onPreExecute shows a modal progress dialog. doInBackground calls updateBoxQingdian with the
 * first two params and, on success, posts an empty message to the handler. onPostExecute dismisses
 * the dialog, re-queries the rows for box cn, refreshes the adapter and shows a toast with the
 * outcome. The background step hands its result to the UI thread in a map keyed "type", "bool" and
 * "message".
 */
package com.jalvavan.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvavan.store.activity.R;
import com.jalvavan.store.adapter.BoxChaxunListViewAdapter;
import com.jalvavan.store.service.DBService;

import java.util.HashMap;
import java.util.Map;

/**
 * 盘点数量输入后,更新数据库
 */
public class BoxQingdianTask extends AsyncTask<Integer, Integer, Map<String, Object>> {

    private Context context;

    private ProgressDialog pdialog;

    private BoxChaxunListViewAdapter boxChaxunListViewAdapter;

    private MediaPlayer mPlayer;

    private Map<String, Object> map;

    private Handler mHandler;

    /**
     * Passed into the result map, then read in onPostExecute: "0" sorts by prod_code only; any
     * other value sorts newest TimeStamp first and scrolls to row 0.
     */
    private Integer type;//是否ListView跳转到最顶一行 0-不跳转，1-跳转

    private String cn;

    private ListView listView;

    private int position;


    public BoxQingdianTask(Context context, BoxChaxunListViewAdapter boxChaxunListViewAdapter, Handler mHandler, ListView listView, Integer type, String cn, int position) {
        this.context = context;
        this.boxChaxunListViewAdapter = boxChaxunListViewAdapter;
        this.mHandler = mHandler;
        this.type = type;
        this.cn = cn;
        this.listView = listView;
        this.position = position;
    }

    @Override
    protected Map<String, Object> doInBackground(Integer... params) {
        map = new HashMap<String, Object>();
        mPlayer = MediaPlayer.create(context, R.raw.alarm);
        // The listener frees the player once playback completes.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        DBService us = new DBService(context);
        map.put("type", type);
        try {
            // If execute gets fewer than two Integers, the array access throws, and that lands in
            // the catch below as a failure.
            us.updateBoxQingdian(params[0], params[1]);
            map.put("bool", true);
            // The message carries no data and is sent only after a successful update, so the
            // handler can treat its arrival as the success signal.
            Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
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
        // The list is reloaded even when the update failed, so the adapter shows what the database
        // holds.
        DBService us = new DBService(context);
        if (map.get("type").toString().equals("0")) {
            boxChaxunListViewAdapter.setDataList(us.listBoxs(cn, "prod_code"));
        } else {
            boxChaxunListViewAdapter.setDataList(us.listBoxs(cn, "TimeStamp DESC,prod_code"));
            listView.setSelection(0);
        }
        boxChaxunListViewAdapter.notifyDataSetChanged();
        // "bool" is put in both branches of doInBackground, so the unboxing here has a value.
        if ((Boolean) map.get("bool") == true) {
            Toast.makeText(context, "数量更新成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "数量更新失败,原因：" + map.get("message"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
		/* 任务开始前，显示进度条 */
        // 显示进度框
        pdialog = ProgressDialog.show(context, "", "数量更新中,请稍后...", true);
    }

}
