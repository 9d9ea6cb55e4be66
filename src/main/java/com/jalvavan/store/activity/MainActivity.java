/*
 * Builds the store's home menu as a single ListView in which section header rows and action rows
 * share one list. setData fills `list` in display order and also puts each header into `listTag`;
 * the adapter uses `listTag` to draw headers with their own layout and to make them unclickable. A
 * tap dispatches on the row's code string. Most codes start another screen and finish this one,
 * while clearing, downloading and Excel export first ask for confirmation and then run a
 * background task given this activity. Startup also forces database creation and shows the stored
 * unit code in the title, and Back asks before ending the process.
 */
package com.jalvavan.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavan.store.db.DatabaseHelper;
import com.jalvavan.store.entity.Item;
import com.jalvavan.store.task.ClearTask;
import com.jalvavan.store.task.ExcelExportTask;
import com.jalvavan.store.task.ProductTask;

import java.util.ArrayList;
import java.util.List;

/** 主功能页 */
public class MainActivity extends Activity {
  private GroupListAdapter adapter = null;
  private ListView listView = null;
 
  /**
   * Every row in display order, headers included; the click listener indexes it directly with the
   * ListView position.
   */
  private List<Item> list = new ArrayList<Item>();
  /**
   * Holds the same Item objects that were added to `list` for the headers, so the adapter's
   * contains() checks find them.
   */
  private List<Item> listTag = new ArrayList<Item>();//标签
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    
    // Opens the database once at startup, so it is created or upgraded, then closes it again.
    DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
    dbHelper.getWritableDatabase();
    dbHelper.close();
    
    SharedPreferences sp = getApplicationContext().getSharedPreferences("shop_info",Context.MODE_PRIVATE);
    // Returns null if no unit code has been saved yet, and string concatenation below then shows
    // the text "null" in the title.
    String unit_code = sp.getString("unit_code", null);
    
    TextView title = (TextView)findViewById(R.id.TITLE_TEXT);
    title.setText("恋惠门店主页("+ unit_code+")");
	
	// Fills both lists before the adapter wraps `list`, so no notifyDataSetChanged call is needed
	// afterwards.
	setData();
	
	// 针对该Activity创建一个ArrayAdapter对象
	adapter = new GroupListAdapter(this,list, listTag);
	// 获取应用程序中的ListView组件
	listView = (ListView) findViewById(R.id.group_list);
	// 为ListView设置Adapter
	listView.setAdapter(adapter);
	
	//点击事件
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
	    	// Header rows are disabled through the adapter's isEnabled, so in practice only action
	    	// rows reach this lookup.
	    	Item item = list.get(position);
	        // Each code compared here must match, character for character, a code set in setData;
	        // "bad_prodcut" below has to keep that exact spelling.
	        if (("lingshou").equals(item.getCode())) {//零售
	            Intent  intent = new Intent(MainActivity.this, LingshouActivity.class);
	            startActivity(intent);
	            // Finishing leaves no MainActivity behind, so the opened screens come back by
	            // starting MainActivity again, as PasswordChangeActivity does.
	            MainActivity.this.finish();
	        } else if (("kucun").equals(item.getCode())) {//扫描库存
	        	Intent  intent = new Intent(MainActivity.this, KucunActivity.class);
				startActivity(intent);
				MainActivity.this.finish();
			} else if (("boxchaxun").equals(item.getCode())) {//箱码查询
				Intent  intent = new Intent(MainActivity.this, BoxActivity.class);
	            startActivity(intent);
	            MainActivity.this.finish();
			} else if (("boxdiffer_cx").equals(item.getCode())) {//差异箱码查询
				Intent  intent = new Intent(MainActivity.this, BoxDifferCxActivity.class);
	            startActivity(intent);
	            MainActivity.this.finish();
			} else if (("collect").equals(item.getCode())) {//采集
				Intent  intent = new Intent(MainActivity.this, CollectActivity.class);
	            startActivity(intent);
	            MainActivity.this.finish();
			} else if (("caiji_delete").equals(item.getCode())) {//清空采集数据
				// "collect" gets the collected-data wording in clear_confirm, and "product" below
				// gets the base-data wording; either value is passed on unchanged as the table
				// name.
				clear_confirm("collect");
			} else if (("product_info").equals(item.getCode())) {//产品资料
				Intent  intent = new Intent(MainActivity.this, JalvavanProductInfoActivity.class);
	            startActivity(intent);
	            MainActivity.this.finish();
			} else if (("print").equals(item.getCode())) {//打印
				Intent  intent = new Intent(MainActivity.this, PrintActivity.class);
	            startActivity(intent);
	            MainActivity.this.finish();
			} else if (("clean").equals(item.getCode())) {//清空下载数据
				clear_confirm("product");
			} else if (("downloadbarcode").equals(item.getCode())) {//获取产品资料
				// The dialog cannot be dismissed by tapping outside it or by Back; "否" has no
				// listener and only closes it.
				new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("是否获取远程数据？")
				.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							get();
						}
				    }).setNegativeButton("否", null).show();
			} else if (("export").equals(item.getCode())) {//上传
			    Intent  intent = new Intent(MainActivity.this, UploadActivity.class);
			    startActivity(intent);
			    MainActivity.this.finish();
		    }	 else if (("version").equals(item.getCode())) {//版本信息
		    	Intent  intent = new Intent(MainActivity.this, VersionActivity.class);
			    startActivity(intent);
			    MainActivity.this.finish();
		    } else if (("passwordChange").equals(item.getCode())) {//密码修改
				Intent  intent = new Intent(MainActivity.this, PasswordChangeActivity.class);
		        startActivity(intent);
		        MainActivity.this.finish();
			} else if (("execl_export").equals(item.getCode())) {//excel导出
				// Same confirmation pattern as the download branch: nothing runs unless "是" is
				// pressed.
				new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("是否要导出excel文档？")
				.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							excelExport();
						}
				    }).setNegativeButton("否", null).show();
			} else if (("upload_return").equals(item.getCode())) {
			    Intent  intent = new Intent(MainActivity.this, UploadReturnActivity.class);
			    startActivity(intent);
			    MainActivity.this.finish();
		    }  else if (("bad_prodcut").equals(item.getCode())) {
			    Intent  intent = new Intent(MainActivity.this, BadProductActivity.class);
			    startActivity(intent);
			    MainActivity.this.finish();
		    } 
	    } 
	}); 
  }
  
  /**
   * Appends rows in the order they appear on screen: a header item, then the actions under it,
   * repeated for five sections. Only the headers also go into listTag, and the adapter draws them
   * as text only, so their icon argument is never shown.
   */
  public void setData(){
	    Item item_s1 = new Item("1", "收货", R.drawable.excel_export);
		list.add(item_s1);
		listTag.add(item_s1);
		
		// Action labels come from string resources, while header labels are written inline.
		Item item = new Item("lingshou", getResources().getString(R.string.lingshou), R.drawable.lingshou);
		list.add(item);
		Item item1 = new Item("kucun", getResources().getString(R.string.kucun), R.drawable.kucun);
		list.add(item1);
		Item item2 = new Item("boxchaxun", getResources().getString(R.string.boxchaxun), R.drawable.boxchaxun);
		list.add(item2);
		Item item3 = new Item("boxdiffer_cx", getResources().getString(R.string.boxdiffer_cx), R.drawable.boxdiffer_cx);
		list.add(item3);
		Item item4 = new Item("product_info", getResources().getString(R.string.product_info), R.drawable.product_info);
		list.add(item4);
		
		Item item_s2 = new Item("2", "盘点", R.drawable.excel_export);
		list.add(item_s2);
		listTag.add(item_s2);
		
		Item item_a = new Item("collect", getResources().getString(R.string.collect), R.drawable.collect);
		list.add(item_a);
	
		Item item_c = new Item("export", getResources().getString(R.string.export), R.drawable.export);
		list.add(item_c);
		
		Item item_d = new Item("upload_return", getResources().getString(R.string.upload_return), R.drawable.upload_return);
		list.add(item_d);
		
		Item item_e = new Item("execl_export", getResources().getString(R.string.execl_export), R.drawable.excel_export);
		list.add(item_e);
		
		Item item_b = new Item("caiji_delete", getResources().getString(R.string.caiji_delete), R.drawable.caiji_delete);
		list.add(item_b);
		
		
		
		Item item_s3 = new Item("3", "功能", R.drawable.excel_export);
		list.add(item_s3);
		listTag.add(item_s3);
		
		Item item_f = new Item("print", getResources().getString(R.string.print), R.drawable.lanyaprint);
		list.add(item_f);
		
		Item item_g = new Item("bad_prodcut", getResources().getString(R.string.bad_product), R.drawable.bad_product);
		list.add(item_g);
		
		
		Item item_s4 = new Item("4", "条码", R.drawable.excel_export);
		list.add(item_s4);
		listTag.add(item_s4);
		
		Item item_i = new Item("downloadbarcode", getResources().getString(R.string.downloadbarcode), R.drawable.downloadbarcode);
		list.add(item_i);
		
		Item item_j = new Item("clean", getResources().getString(R.string.clean), R.drawable.deletebarcode);
		list.add(item_j);
		
		Item item_s5 = new Item("5", "系统", R.drawable.excel_export);
		list.add(item_s5);
		listTag.add(item_s5);
		
		Item item_k = new Item("version", getResources().getString(R.string.version), R.drawable.version);
		list.add(item_k);
		
		Item item_l = new Item("passwordChange", getResources().getString(R.string.password_change), R.drawable.password_change);
		list.add(item_l);
  }
  
  /**
   * A held Back key fires repeats, and requiring repeat count 0 keeps a single press from opening
   * several dialogs.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 捕获返回键，确认后退出
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
    {	
		new AlertDialog.Builder(this).setCancelable(false).setTitle("确认")
		.setMessage("是否要退出系统？")
		.setPositiveButton("是",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Ends the whole process rather than only finishing this activity.
					System.exit(0);
				}
		    }).setNegativeButton("否", null).show();
		// Consuming the key stops the default Back handling, which would otherwise finish the
		// activity before the dialog is answered.
		return true;

    	
    } else {
    	return super.onKeyDown(keyCode, event);
    }
  }
  
  /** 自定义header */
  private static class GroupListAdapter extends ArrayAdapter<Item> {
	private  List<Item>  listTag = null;//标签
		
    public GroupListAdapter(Context context, List<Item> list, List<Item>  listTag) {
      // Resource id 0 is passed because getView inflates its own layouts and never uses the
      // superclass default.
      super(context, 0, list);
      this.listTag = listTag;
    }

    @Override
	public boolean isEnabled(int position) {
			// Returning false makes the ListView skip click delivery and selection for header
			// rows.
			if (listTag.contains(getItem(position)))//标签项不可点击
				return false;
			return super.isEnabled(position);
		}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		View v = null;
		// Each call inflates a fresh view and ignores convertView, so a recycled row of the other
		// layout type is never reused by mistake.
		if (listTag.contains(getItem(position))){//标签类型的list
			v = LayoutInflater.from(getContext()).inflate(R.layout.item_main_list_tag,null);
			TextView text = (TextView) v.findViewById(R.id.item_text);
	        text.setText(item.getName());
		}else{
			v = LayoutInflater.from(getContext()).inflate(R.layout.item_main_list,null);
			ImageView img = (ImageView) v.findViewById(R.id.item_img);
			TextView text = (TextView) v.findViewById(R.id.item_text);
			img.setImageResource(item.getImgId());
	        text.setText(item.getName());
		}
		
       	return v;
    }
  }

  /**
   * Any table name other than "collect" gets the base-data prompt; both prompts pass the same
   * table name to clear once confirmed.
   */
  public void clear_confirm(final String tablename){
	  if(tablename.equals("collect")){
		  new AlertDialog.Builder(this).setCancelable(false).setTitle("是否确认清空采集数据？")
			.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clear(tablename);
					}
			    }).setNegativeButton("否", null).show();
	  }else{
		  new AlertDialog.Builder(this).setCancelable(false).setTitle("是否确认清空基础数据？")
			.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clear(tablename);
					}
			    }).setNegativeButton("否", null).show();
	  }
  }
  /**
   * The table name is handed to ClearTask as its single execute argument.
   */
  public void clear(String tablename){
	  ClearTask task = new ClearTask(MainActivity.this);
	  task.execute(new String[]{tablename});
  }
  
  /**
   * A new task object is built on every call and receives this activity as its constructor
   * argument.
   */
  public void get(){
	  ProductTask task = new ProductTask(MainActivity.this);
	  task.execute();
  }
  public void excelExport(){
	  ExcelExportTask task = new ExcelExportTask(MainActivity.this);
	  task.execute();
  }

}
