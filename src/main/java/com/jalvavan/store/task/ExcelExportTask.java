/*
 * Exports the data from getBillData to a new .xls file in the pandian_jalvavan folder on external
 * storage. The steps run in order: create the folder, create the workbook with the two-column
 * header, write the rows, then have the media scanner index the file. Any exception along the way
 * becomes a failure toast, and the progress dialog brackets the whole run.
 */
package com.jalvavan.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.jalvavan.excel.ExcelUtils;
import com.jalvavan.store.service.DBService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExcelExportTask extends AsyncTask<String, Integer, Map<String, Object>> {

	private ProgressDialog pdialog;

    private Context context;
	
	private Map<String, Object> map;

    /**
     * Header row written by initExcel; each exported row is expected to fill these two columns.
     */
    private String[] title = { "商品代码", "数量" };

    private File file;

	public ExcelExportTask(Context context) {
		this.context = context;
	}

	@Override
    protected Map<String, Object> doInBackground(String... params) {
		map = new HashMap<String, Object>();
        DBService us = new DBService(context);
		try {
            // Files go to the pandian_jalvavan folder under the external storage root.
            file = new File(getSDPath() + "/" + "pandian_jalvavan");
            makeDir(file);
            Date dt = new Date();
            // Millisecond precision means two exports made within the same second still get
            // different file names.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // If "unit_code" was never saved, this is null, and string concatenation puts "(null)"
            // into the file name.
            String unit_code = context.getApplicationContext().getSharedPreferences("shop_info", Context.MODE_PRIVATE).getString("unit_code", null);
            String fileName = s.format(dt) + "(" + unit_code + ")" + ".xls";
            ExcelUtils.initExcel(file.toString() + "/" + fileName, title);
            // This path is built again from getSDPath rather than from file, so it must stay equal
            // to the path given to initExcel above.
            ExcelUtils.writeObjListToExcel(us.getBillData(), getSDPath()
					+ "/pandian_jalvavan/" + fileName, context);
            // Scans the new file so that it is indexed.
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() + "/" + fileName }, null, null);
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
            Toast.makeText(context, "数据导出成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "数据导出失败,原因：" + map.get("message"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
		/* 任务开始前，显示进度条 */
        // 显示进度框
        pdialog = ProgressDialog.show(context, "", "数据导出中,请稍后...", true);
    }

    /**
     * When storage is not mounted, sdDir stays null and toString throws a NullPointerException.
     * Inside doInBackground, that is caught and shown as an export failure.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        return sdDir.toString();
    }

    /**
     * Recurses up to the first existing ancestor, then creates directories from the top down. The
     * mkdir result is ignored, so a folder that already exists is left alone.
     */
    public static void makeDir(File dir) {
        if (!dir.getParentFile().exists()) {
            makeDir(dir.getParentFile());
        }
        dir.mkdir();
    }

}
