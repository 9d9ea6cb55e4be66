package com.jalvavan.store.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavan.store.entity.Box;
import com.jalvavan.store.entity.Product;
import com.jalvavan.store.util.AES;
import com.jalvavan.store.util.Md5;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
	private final static String API_URL = "http://crm.store.example/";
	private final static String DH_URL = "http://www.shop.example/";
	
	/**
	 * 用户登录
	 * @param username 用户名
	 * @param password 密码
	 * @param select_role 登录角色
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException 
	 */
	public static Map login(String username, String password, String select_role)  throws ClientProtocolException, IOException, JSONException {
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("username", username);
		map.put("password", password);
		map.put("role", select_role);
		
		String json = httpPost(API_URL + "api/shop_login.action", map);
		return new Gson().fromJson(json, new TypeToken<Map<String,String>>() {}.getType());
	}
	
	/**
	 * 检查版本
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static Map version()  throws ClientProtocolException, IOException, JSONException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("key", AES.encrypt("161"));
		
		String json = httpPost(API_URL + "api/api_forward.action", map);
		
		ObjectMapper objectMapper = new ObjectMapper();
		return (Map) objectMapper.readValue(json, List.class).get(0);
	}
	
	/**
	 * 查询仓库/商店编号
	 * @param code 编号
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<Map<String,Object>> findAllShopCode(String code, String select_role)  throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		if (select_role.equals("0")) {
			map.put("key", AES.encrypt("642"));
		}else{
			map.put("key", AES.encrypt("623"));
		}
		map.put("unit_code", code);
		String json = httpPost(API_URL + "api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	/**
	 *  产品的库存
	 * @param code 产品编号
	 * @param key 仓库编号
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<Map<String,Object>> kucun(String code, String key)  throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		map.put("prod_code", code);// 产品编码
		map.put("ckc", Md5.md5(key)); // 仓库编号的MD5
		map.put("key", key); // 仓库编号
		
		String json = httpPost(API_URL + "api/shop_stock.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	/**
	 * 查询当前箱子对应的信息
	 * @param code 箱子编号
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Map<String,String> findSelfBox(String code)  throws ClientProtocolException, IOException{
		Map<String, String> map= new HashMap<String,String>();
		Map<String, String> resultMap= new HashMap<String,String>();
		map.put("cn", code);
		map.put("key", AES.encrypt("124"));
		
		String json = httpPost(API_URL + "api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		List<Map<String,String>> rows = objectMapper.readValue(json, List.class);
		if (rows.size() > 0) {
			resultMap = rows.get(0);
		}
		return resultMap;
	}
	
	/**
	 * 查询此仓库或者商店是否有箱子管理
	 * @param unit_code 商店或者仓库编号
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Map<String,String> findUnitType(String unit_code)  throws ClientProtocolException, IOException{
		Map<String, String> map= new HashMap<String,String>();
		Map<String, String> resultMap= new HashMap<String,String>();
		map.put("unit_code", unit_code);
		map.put("key", AES.encrypt("483"));
		String json = httpPost(API_URL + "api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		List<Map<String,String>> rows = objectMapper.readValue(json, List.class);
		if (rows.size() > 0) {
			resultMap = rows.get(0);
		}
		return resultMap;
	}
	
	/**
	 *  获取单个商品的信息
	 * @param prod_code 商品编号
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Map<String,String> findGoodsImg(String prod_code)  throws ClientProtocolException, IOException{
		Map<String, String> map= new HashMap<String,String>();
		Map<String, String> resultMap= new HashMap<String,String>();
		map.put("PROD_CODE", prod_code);
		map.put("key", AES.encrypt("501"));
		String json = httpPost(API_URL + "api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		List<Map<String,String>> rows = objectMapper.readValue(json, List.class);
		if (rows.size() > 0) {
			resultMap = rows.get(0);
		}
		return resultMap;
	}
	
	/**
	 * 扫描箱子上的二维码
	 * @param code 箱子上对应的二维码
	 * @param unit_code 对应的仓库或者商店
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Map<String,String> scanBoxMark(String code, String unit_code) throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("code", code);
		map.put("unit_code", unit_code);
		
		String json = httpPost(API_URL + "api/shop_scan.action", map);
		return new Gson().fromJson(json, new TypeToken<Map<String,String>>() {}.getType());
	}
	
	/**
	 * 查询此箱子下的所有子箱子
	 * @param cnnStrs 父箱子标记
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<Map<String,String>> findChildBox(String cnnStrs) throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("cns", cnnStrs);
		map.put("key", AES.encrypt("125"));
		
		String json = httpPost(API_URL + "api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	/**
	 * 查询盘点结果
	 * @param code 代码
	 * @param unit_type 箱子对应的类型：1、有替换箱子类型、0、没有替换箱子类型
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<Box> boxChaxun(String code, String unit_type)  throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("box_code", code);
		map.put("unit_type", unit_type);
		map.put("key", AES.encrypt("482"));
		String json = httpPost(API_URL + "api/api_forward.action", map);
		return new Gson().fromJson(json, new TypeToken<List<Box>>() {}.getType());
	}
	
	/**
	 * 查询公司规格
	 * @param start 起始位置
	 * @param end 结束位置
	 * @return 产品列表
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static List<Product> products(Integer start,Integer end) throws ClientProtocolException, IOException, JSONException{
		Map<String, String> map= new HashMap<String,String>();
		String json = httpPost(API_URL + "shop/prod_code_shop.action?start=" + start + "&end=" + end, map);
		return new Gson().fromJson(json, new TypeToken<List<Product>>() {}.getType());
	}
	
	/**
	 * 上传盘点
	 * @param uee
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static JSONObject uploadCaiji(UrlEncodedFormEntity uee) throws ClientProtocolException, IOException, JSONException {
		String json = httpPost2(API_URL + "shop/pandianbiao_2018.action", uee);
		return new JSONObject(json);
	}
	
	/**
	 * 上传退货
	 * @param uee
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static JSONObject uploadReturn(UrlEncodedFormEntity uee) throws ClientProtocolException, IOException, JSONException {
		String json = httpPost2(API_URL + "shop/uploadReturni.action", uee);
		return new JSONObject(json);
	}
	
	/**
	 * 修改密码
	 * @param unit_code 仓库或者商店
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Map<String,String> passwordChange(String unit_code, String oldPassword, String newPassword, String select_role ) throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("idd", unit_code);
		map.put("id", unit_code);
		map.put("oldPassword", oldPassword);
		map.put("newPassword", newPassword);
		map.put("role", select_role);
		
		String json = httpPost(API_URL + "api/shop_app_password_update.action", map);
		return new Gson().fromJson(json, new TypeToken<Map<String,String>>() {}.getType());
	}
	
	/**
	 * 查询商店日零售金额 
	 * @param start_date 开始日期
	 * @param end_date 结束日期
	 * @param shop_code 商店编号
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<Map<String,Object>> lingshouEveryday(String start_date, String end_date, String shop_code)  throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("start_date", start_date);
		map.put("end_date", end_date);
		map.put("unit_code", shop_code);
		map.put("key", AES.encrypt("624"));
		
		String json = httpPost(API_URL + "api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	/**
	 * 查询商店某天零售金额 
	 * @param start_date 开始日期
	 * @param end_date 结束日期
	 * @param shop_code 商店编号
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<Map<String,Object>> lingshouDtl(String start_date, String end_date, String shop_code)  throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("start_date", start_date);
		map.put("end_date", end_date);
		map.put("unit_code", shop_code);
		map.put("key", AES.encrypt("625"));
		
		String json = httpPost(API_URL + "api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	/**
	 * 查询售后反馈信息 
	 * @param unit_code
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<Map<String,Object>> findFeedbackList(String unit_code) throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("cust_no", unit_code);
		String json = httpPost(DH_URL + "cycle/feedbackDetailAppList.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	/**
	 * 删除售后反馈信息
	 * @param id 售后反馈的ID
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Map<String,String> feedbackDelete(String id) throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("id", id);
		
		String json = httpPost(DH_URL + "cycle/feedbackDetailAppDelete.action", map);
		return new Gson().fromJson(json, new TypeToken<Map<String,String>>() {}.getType());
	}
	
	/**
	 * 售货反馈保存 
	 * @param barcode 条码
	 * @param imageurl 图片路径
	 * @param remarks 概述
	 * @param unit_code 商店编号
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Map<String,String> feedbackSave(String barcode, String imageurl, String remarks, String unit_code) throws ClientProtocolException, IOException {
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("cust_no", unit_code);
		map.put("barcode", barcode);
		map.put("img", imageurl);
		map.put("content", remarks);
		map.put("keyword", AES.encrypt(unit_code));
		
		String json = httpPost(DH_URL + "cycle/feedback_detail_save.action", map);
		return new Gson().fromJson(json, new TypeToken<Map<String,String>>() {}.getType());
	}
	
	/**
	 * 查询公司规格对应的二维码 
	 * @param erweima 最上面的二维码
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static Map<String,String> findJalvavanProductInfo(String erweima)  throws ClientProtocolException, IOException, JSONException{
		Map<String, String> map= new HashMap<String,String>();
		
		map.put("prod_code", erweima);
		String json = httpPost(API_URL + "shop/shop_product_year.action", map);
		return new Gson().fromJson(json, new TypeToken<Map<String,String>>() {}.getType());
	}
	
	/**
	 * 调用统一的发送数据方法
	 * @param url 调用的API统一资源标志符
	 * @param map 存参数的map
	 * @return 接受的返回值
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String httpPost(String url, Map<String, String> map) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(url);
		// 声明存放参数的multipart表单
		MultipartEntity entity = new MultipartEntity();
		//遍历map，设置参数到表单中
		 for (String key:map.keySet()) {
			 StringBody stringBody = new StringBody(map.get(key).toString(), Charset.forName("UTF-8"));
			 entity.addPart(key, stringBody);
		 }
		httpPost.setEntity(entity); // Entity

		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 30000);
		httpClient.getParams().setParameter("http.socket.timeout", 30000);
		// 请求httpPost
		HttpResponse httpResp = httpClient.execute(httpPost);
		
		String json = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
		System.out.println(json);
		return json;
	}
	
	/**
	 *  调用统一的发送数据方法
	 * @param url 调用的API统一资源标志符
	 * @param uee 存参数的UrlEncodedFormEntity
	 * @return 接受的返回值
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String httpPost2(String url, UrlEncodedFormEntity uee) throws ClientProtocolException, IOException {
	     HttpPost httpPost = new HttpPost(url);
	     
	     httpPost.setEntity(uee); // Entity
	     
	     HttpClient httpClient = new DefaultHttpClient();
	     httpClient.getParams().setParameter("http.connection.timeout", 30000);
	     httpClient.getParams().setParameter("http.socket.timeout", 30000);
	     // 请求httpPost
	     HttpResponse httpResp = httpClient.execute(httpPost);
		
		 String json = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			System.out.println(json);
		 return json;
	}
}
