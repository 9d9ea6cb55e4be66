/*
 * Updates a collected quantity off the UI thread. On success it sends the handler a message whose
 * obj is the collect count. On the UI thread it then reloads the collect list, newest id first,
 * and toasts the result. The progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute. The success flag and any error message pass between the two threads in the shared
 * map.
 */
package com.jalvavan.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvavan.store.activity.R;
import com.jalvavan.store.adapter.CollectViewAdapter;
import com.jalvavan.store.service.DBService;

import java.util.HashMap;
import java.util.Map;

/**
 * 采集新增/更新数据任务
 */
public class CollectTask extends AsyncTask<Integer, Integer, Map<String, Object>> {

    private Context context;

    private ProgressDialog pdialog;

    private CollectViewAdapter collectViewAdapter;

    private MediaPlayer mPlayer;

    private Map<String, Object> map;

    private Handler mHandler;

    public CollectTask(Context context, CollectViewAdapter collectViewAdapter, Handler mHandler) {
        super();
        this.context = context;
        this.collectViewAdapter = collectViewAdapter;
        this.mHandler = mHandler;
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
        try {
            // The first two Integers passed to execute go straight to updateCollect; fewer than
            // two ends up in the catch branch.
            us.updateCollect(params[0], params[1]);
            map.put("bool", true);
            Message msg = mHandler.obtainMessage();
            // The count is read after the update, so it already includes this change.
            msg.obj = us.getCountCollect();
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
        DBService us = new DBService(context);
        // "id desc" lists the newest rows first. The reload happens even on failure, so the list
        // always reflects the database.
        collectViewAdapter.setListItems(us.listCollects("id desc"));
        collectViewAdapter.notifyDataSetChanged();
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
