/*
 * Looks up a box by code and, if it belongs to this shop, opens BoxChaxunActivity for it. A code
 * typed into the field, or one returned by CaptureActivity, goes through the Enter-key listener.
 * That listener decrypts the code with AES.decrypt, falls back to the raw text, and starts
 * BoxThread. The thread checks the box with API.findSelfBox and the shop type with
 * API.findUnitType against the saved unit_code, then posts a result code to boxHandler. On success
 * the handler passes cn and jiage_type to the detail screen and finishes; otherwise it sounds an
 * alarm and shows the message in a dialog. The fields cn, jiage_type and old_cn carry state
 * between the listener, the worker thread and the handler.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvavan.store.api.API;
import com.jalvavan.store.util.AES;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

/**
 * 装箱查询界面
 */
public class BoxActivity extends Activity {

    /**
     * 条码内容
     */
    private String cn;
    /**
     * Written by BoxThread on the worker thread and read by boxHandler only after the success
     * message arrives.
     */
    private String jiage_type;


    /**
     * 对话框
     */
    ProgressDialog progressDialog;

    private MediaPlayer mPlayer; // 播放操作声音

    private EditText ed_erweima;

    /**
     * 条码读取
     */
    public String code;
    /**
     * The last box number that was submitted. Pressing Enter again with the same number starts no
     * new query until a failure resets this to "".
     */
    private String old_cn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box);
        TextView titletextview = (TextView) this.findViewById(R.id.TITLE_TEXT);
        titletextview.setText("恋惠装箱查询");

        // 条码输入框
        ed_erweima = (EditText) this.findViewById(R.id.erweima);
        // 条码输入框监听
        ed_erweima.setOnKeyListener(onKey);

        // 相机扫码
        ImageButton but = (ImageButton) findViewById(R.id.scan);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent openCameraIntent = new Intent(BoxActivity.this,
                        CaptureActivity.class);
                // Request code 0 is not checked in onActivityResult, which looks only at
                // resultCode.
                startActivityForResult(openCameraIntent, 0);
            }
        });

        findViewById(R.id.button_return).setVisibility(View.VISIBLE);
        Button return_button = (Button) this.findViewById(R.id.button_return);
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(BoxActivity.this, MainActivity.class);
                BoxActivity.this.startActivity(intent);
                BoxActivity.this.finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            // CaptureActivity is expected to return the scanned text in the "result" extra.
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            // 条码回显
            ed_erweima.setText(result);
            // 产生真实按键，触发条码解析、信息读取等一系列操作
            ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_ENTER));
            // Both the down and the up events are sent, but the key listener acts only on
            // ACTION_DOWN Enter. A scan therefore follows exactly the same path as a typed code.
            ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_ENTER));
        }
    }

    /**
     * 条码输入框监听
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returns true only for an Enter key-down, which consumes it; all other keys fall
            // through to the EditText.
            boolean returnValue = false;
            // 如果是回车键盘行分析操作
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER) {

                EditText ed_erweima = (EditText) findViewById(R.id.erweima);
                code = ed_erweima.getText().toString();
                // If decryption returns null, the raw input is used as the box number. For
                // example, typing "A123" that does not decrypt gives cn = "A123".
                cn = AES.decrypt(code);
                if (cn == null) {
                    cn = code;
                }
                // 正确解析箱号-> 数据提交
                if (cn != null) {
                    // 如果编码新增
                    if (!old_cn.equals(cn)) {
                        // 记录本次箱号
                        old_cn = cn;
                        // The thread is started before progressDialog is assigned. This works
                        // because boxHandler runs on the UI thread, after this listener returns.
                        new BoxThread(boxHandler, cn).start();
                        // 显示进度框
                        progressDialog = ProgressDialog.show(BoxActivity.this,
                                "查询", "正在查询,请稍后...", true, false);
                    }

                } else {
                    // Alarm path that tells the user the input was not a valid encrypted string,
                    // then clears the field.
                    mPlayer = MediaPlayer.create(BoxActivity.this,
                            R.raw.alarm);
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                    mPlayer.start();
                    AlertDialog.Builder builder = new AlertDialog.Builder(BoxActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setCancelable(false);
                    builder.setTitle("警告");
                    builder.setMessage(code + "不是有效的加密字符串");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    final EditText ed = (EditText) findViewById(R.id.erweima);
                                    // The clear and refocus are posted to the field's queue so
                                    // they run after the dialog click finishes.
                                    ed.post(new Runnable() {
                                        public void run() {
                                            ed.requestFocus();
                                            ed.setText("");
                                        }
                                    });
                                }
                            });
                    builder.show();
                }

                returnValue = true;
            }
            return returnValue;
        }
    };

    /**
     * 箱规数据读取
     */
    public class BoxThread extends Thread {
        String xianghao;

        public BoxThread(Handler boxHandler, String xianghao) {
            this.xianghao = xianghao;
        }

        @Override
        public void run() {
            // 线程信息初始化
            Message message = boxHandler.obtainMessage();
            // Both lookups must return non-empty maps; an empty map from either is reported as a
            // missing box.
            try {

                SharedPreferences preferences = getSharedPreferences(
                        "shop_info", MODE_PRIVATE);
                String unit_code = preferences.getString("unit_code", "");
                // 获取箱号信息
                Map<String, String> boxMap = API.findSelfBox(xianghao);
                Map<String, String> unitType = API.findUnitType(unit_code);

                // 判断箱号是否存在
                if (!boxMap.isEmpty() && !unitType.isEmpty()) {

                    // The box's UNIT_CODE must equal the shop's saved unit_code. For example, a
                    // box in S01 scanned in shop S02 gives what 0 with the text "箱号:X 不属于门店S02!".
                    if (boxMap.get("UNIT_CODE").equals(unit_code)) {

                        // String.valueOf turns an absent JIAGE_TYPE into the text "null" rather
                        // than throwing.
                        jiage_type = String.valueOf(boxMap.get("JIAGE_TYPE"));
                        String unit_type = unitType.get("UNIT_TYPE");
                        // A shop whose UNIT_TYPE is "1" always gets jiage_type "0", whatever value
                        // the box carries.
                        if ("1".equals(unit_type)) {
                            jiage_type = "0";
                        }
                        // 查询成功
                        message.what = 1;
                        // On success the text is empty; the handler never shows it, but it keeps
                        // msg.obj non-null.
                        message.obj = "";
                    } else {
                        // 箱号不属于该门店
                        message.what = 0;
                        message.obj = "箱号:" + xianghao + " 不属于门店" + unit_code + "!";
                    }

                } else {

                    // 箱号不存在
                    message.what = 0;
                    message.obj = "箱号:" + xianghao + "不存在!";
                }

            } catch (Exception e) {
                // String.valueOf keeps msg.obj non-null, because the failure branch calls toString
                // on it.
                message.obj = String.valueOf(e.getMessage());
                message.what = -1;
            }
            message.sendToTarget();
        }

    }

    /**
     * Runs on the UI thread. It dismisses the dialog and clears and refocuses the field whatever
     * the outcome; what 1 opens the detail screen, while 0 and -1 both take the alarm branch.
     */
    Handler boxHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            super.handleMessage(msg);
            // 显示数据后 清空条码框，获取新数据
            final EditText ed = (EditText) findViewById(R.id.erweima);
            ed.post(new Runnable() {
                public void run() {
                    ed.requestFocus();
                    ed.setText("");
                }
            });
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(BoxActivity.this,
                            BoxChaxunActivity.class);
                    Bundle bundle = new Bundle();
                    // cn is the decrypted or raw box number from the listener, and jiage_type is
                    // the value set by BoxThread; the detail screen reads them under these keys.
                    bundle.putString("cn", cn);
                    bundle.putString("jiage_type", jiage_type);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    BoxActivity.this.finish();
                    break;

                default:
                    mPlayer = MediaPlayer.create(BoxActivity.this,
                            R.raw.alarm);
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                    mPlayer.start();
                    // Clearing old_cn lets the same box number be queried again after a failure.
                    old_cn = "";
                    // 箱号加载失败，弹出错误信息提示
                    AlertDialog.Builder builder = new AlertDialog.Builder(BoxActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setCancelable(false);
                    builder.setTitle("警告");
                    builder.setMessage(msg.obj.toString());
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    final EditText ed = (EditText) findViewById(R.id.erweima);
                                    ed.post(new Runnable() {
                                        public void run() {
                                            ed.requestFocus();
                                            ed.setText("");
                                        }
                                    });
                                }
                            });
                    builder.show();
                    break;
            }
        }

    };

    /**
     * 监听返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not auto-repeats; it goes to MainActivity instead
        // of returning to whatever screen came before.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
