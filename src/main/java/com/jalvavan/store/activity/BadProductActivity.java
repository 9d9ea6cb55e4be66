/*
 * Shows the shop's list of defective-product feedback records and lets the user delete those still
 * in status "0". loadDefaultData binds the adapter and starts QueryDefaultThread, which fetches
 * records for the shop's unit_code from the "shop_info" preferences into recordList.
 * queryDefaultHandler then pushes that list into the adapter on the UI thread. Deletion runs
 * through a confirm dialog and DeleteThread, whose result goes to deleteHandler; that handler
 * plays a sound, shows a toast and calls loadDefaultData again to refresh the list. The return
 * button and the back key both open MainActivity and finish this screen.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.store.adapter.BadProductListViewAdapter;
import com.jalvavan.store.api.API;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店残次品
 */
public class BadProductActivity extends Activity {

    /** 对话框 */
    ProgressDialog progressDialog;

    /**
     * Assigned in loadDefaultData(), so onCreate must call that method before it attaches the item
     * click listener to this field.
     */
    ListView listView;

    /** 列表数据集 */
    List<Map<String, Object>> recordList;

    /** 列表适配器 */
    BadProductListViewAdapter listAdapter;

    /**
     * Set to a new player on each delete result; each player releases itself in its own completion
     * listener, so this field only points at the latest one.
     */
    private MediaPlayer mPlayer; // 播放操作声音

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_product);

        TextView titletextview = (TextView) this.findViewById(R.id.TITLE_TEXT);
        titletextview.setText("残次品反馈列表");

        // 加载默认列表数据
        loadDefaultData();

        // The return button is made visible before its listener is attached; it goes to
        // MainActivity and finishes this activity, the same way onKeyDown handles the back key.
        findViewById(R.id.button_return).setVisibility(View.VISIBLE);
        Button return_button = (Button) this.findViewById(R.id.button_return);
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(BadProductActivity.this, MainActivity.class);
                BadProductActivity.this.startActivity(intent);
                BadProductActivity.this.finish();
            }
        });

        // 新增按钮
        Button but_add = (Button) findViewById(R.id.bad_product_add);
        // Finishing here means the add screen does not return to this list through the back stack.
        but_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(BadProductActivity.this,
                        BadProductAddActivity.class);
                BadProductActivity.this.startActivity(intent);
                BadProductActivity.this.finish();
            }
        });

        // 列表项单机事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The cast means the adapter must hand out HashMap rows; each row read below must
                // carry STATUS, PROD_CODE and ID, since each value is read with toString.
                @SuppressWarnings("unchecked")
                final HashMap<String, Object> map = (HashMap<String, Object>) parent
                        .getItemAtPosition(position);
                // 状态为0时可以删除
                if (map.get("STATUS").toString().equals("0")) {
                    // Only rows whose STATUS string is exactly "0" open this dialog; taps on any
                    // other row do nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            BadProductActivity.this);
                    builder.setTitle("提示：");
                    builder.setMessage("是否删除条码：【"
                            + map.get("PROD_CODE").toString() + "】？");
                    builder.setCancelable(true);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The thread starts before the progress dialog is assigned.
                                    // This is fine because this click and deleteHandler both run
                                    // on the UI thread, so the handler cannot run before this
                                    // method returns.
                                    new DeleteThread(map.get("ID").toString())
                                            .start();
                                    progressDialog = ProgressDialog.show(
                                            BadProductActivity.this, "提示",
                                            "正在删除,请稍后...", true, false);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called from onCreate and again after each delete result. Each call makes a new adapter from
     * the current recordList, which is still null on the first call, and the query result fills it
     * later through queryDefaultHandler.
     */
    public void loadDefaultData() {
        // 下载列表数据
        listView = (ListView) this.findViewById(R.id.recordListtView);
        listAdapter = new BadProductListViewAdapter(this, recordList);
        listView.setAdapter(listAdapter);
        progressDialog = ProgressDialog.show(this, "提示", "正在下载数据,请稍后...",
                true, false);
        // The handler passed in is the one QueryDefaultThread signals when its fetch ends.
        new QueryDefaultThread(queryDefaultHandler).start();
    }

    /**
     * 异步线程获取默认列表数据
     */
    public class QueryDefaultThread extends Thread {
        Handler handler;

        public QueryDefaultThread(Handler queryDefaultHandler) {
            handler = queryDefaultHandler;
        }

        @Override
        public void run() {
            try {

                // Runs on the worker thread; unit_code falls back to "" when the shop code was
                // never saved.
                SharedPreferences preferences = getSharedPreferences(
                        "shop_info", MODE_PRIVATE);
                String unit_code = preferences.getString("unit_code", "");
                // recordList is written here on the worker thread and read by queryDefaultHandler
                // after the message arrives. If the API call throws, recordList keeps its previous
                // value.
                recordList = API.findFeedbackList(unit_code);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent outside the try, so the message is sent even after a failed fetch and the
            // progress dialog gets dismissed.
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * 选中项删除操作
     */
    Handler deleteHandler = new Handler() {
        // Created on the UI thread, so handleMessage runs there. what is 1 on success, 0 when the
        // server reports failure and -1 on an exception. Both non-1 codes take the default branch,
        // which plays the alarm sound instead of the success sound.
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    mPlayer = MediaPlayer.create(BadProductActivity.this,
                            R.raw.success);
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                    // 播放操作成功声音
                    mPlayer.start();
                    // 弹出提示信息
                    Toast.makeText(getApplicationContext(), msg.obj.toString(),
                            Toast.LENGTH_LONG).show();
                    // 刷新列表
                    loadDefaultData();
                    break;
                default:
                    // 播放操作报警声音
                    mPlayer = MediaPlayer
                            .create(BadProductActivity.this, R.raw.alarm);
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                    mPlayer.start();
                    // 操作失败，弹出错误信息提示
                    Toast.makeText(getApplicationContext(), msg.obj.toString(),
                            Toast.LENGTH_LONG).show();
                    // 刷新列表
                    loadDefaultData();
                    break;
            }
        }

    };

    /**
     * 异步线程删除操作
     */
    public class DeleteThread extends Thread {
        String id;

        DeleteThread(String d) {
            id = d;
        }

        @Override
        public void run() {
            // obtainMessage ties the message to deleteHandler, so sendToTarget below delivers it
            // there.
            Message message = deleteHandler.obtainMessage();
            Map<String, String> resultMap = new HashMap<String, String>();
            try {

                resultMap = API.feedbackDelete(id);
                // 判定是否删除成功
                if (resultMap.get("bool").equals("true")) {
                    message.what = 1;
                    message.obj = resultMap.get("message").toString();
                } else {
                    message.what = 0;
                    message.obj = resultMap.get("message").toString();
                }
            } catch (Exception e) {
                // String.valueOf turns a null exception message into "null", so the handler's
                // msg.obj.toString() always has an object to call.
                message.obj = String.valueOf(e.getMessage());
                message.what = -1;
            }
            message.sendToTarget();
        }

    }

    Handler queryDefaultHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // The adapter is given the list that the worker thread stored, then told to redraw.
            listAdapter.setDataList(recordList);
            listAdapter.notifyDataSetChanged();

        }

    };

}
