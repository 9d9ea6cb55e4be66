/*
 * Stand-in for the store's servers (crm.store.example, www.shop.example and the picture host
 * image.store.example), which can't be had: one small HTTP server on 127.0.0.1 that answers the
 * app's calls from stubs/seed.json, kept in memory, so each write changes what later reads return.
 * stubs/hosts points the three host names at it. It prints each request's path and fields.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvavan.store.util.AES;
import com.jalvavan.store.util.Md5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** The server's data, as read from the seed file; tests may change it. */
	public final JsonObject data;
	/** The path of each request, in order. */
	public final List<String> requests = new ArrayList<String>();
	private final HttpServer server;

	public StubServer(int port) throws IOException {
		InputStreamReader seed = new InputStreamReader(
				new FileInputStream(System.getProperty("stub.seed", "stubs/seed.json")), UTF8);
		data = JsonParser.parseReader(seed).getAsJsonObject();
		seed.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stub server listening on 127.0.0.1:" + (args.length > 0 ? args[0] : "80"));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> f = fields(ex);
		System.out.println("stub " + ex.getRequestMethod() + " " + path + " " + f);
		byte[] body;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		synchronized (data) {
			requests.add(path);
			JsonElement answer = answer(path, f);
			byte[] picture = answer == null ? picture(path.substring(1)) : null;
			if (answer != null) {
				body = answer.toString().getBytes(UTF8);
			} else if (picture != null) {
				body = picture;
				type = "image/png";
			} else {
				body = "not found".getBytes(UTF8);
				status = 404;
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private JsonElement answer(String path, Map<String, String> f) {
		if (path.equals("/api/shop_login.action")) {
			if (user(f.get("username"), f.get("role"), f.get("password")) == null) {
				return result(false, "用户名或密码错误");
			}
			JsonObject ok = result(true, "登录成功");
			ok.addProperty("unit_code", f.get("username"));
			return ok;
		} else if (path.equals("/api/api_forward.action")) {
			return forward(String.valueOf(AES.decrypt(f.get("key"))), f);
		} else if (path.equals("/api/shop_stock.action")) {
			return stock(f);
		} else if (path.equals("/api/shop_scan.action")) {
			JsonObject box = first("boxes", "CN", f.get("code"));
			if (box == null) {
				return result(false, "箱号" + f.get("code") + "不存在");
			}
			boolean own = s(box, "UNIT_CODE").equals(f.get("unit_code"));
			return result(own, own ? "箱号属于" + f.get("unit_code") : "箱号不属于" + f.get("unit_code"));
		} else if (path.equals("/shop/prod_code_shop.action")) {
			JsonArray page = new JsonArray();
			JsonArray products = data.getAsJsonArray("products");
			int end = Math.min(Integer.parseInt(f.get("end")), products.size());
			for (int i = Integer.parseInt(f.get("start")); i <= end; i++) {
				page.add(pick(products.get(i - 1).getAsJsonObject(), "id", "prod_code", "intl_bc", "prod_id"));
			}
			return page;
		} else if (path.equals("/shop/pandianbiao_2018.action")) {
			return upload("stocktakes", "prod_id", f);
		} else if (path.equals("/shop/uploadReturni.action")) {
			return upload("returns", "prod_cls", f);
		} else if (path.equals("/api/shop_app_password_update.action")) {
			JsonObject user = user(f.get("id"), f.get("role"), null);
			if (user == null || !s(user, "password").equals(f.get("oldPassword"))) {
				return result(false, "旧密码错误");
			}
			user.addProperty("password", f.get("newPassword"));
			return result(true, "密码修改成功");
		} else if (path.equals("/shop/shop_product_year.action")) {
			JsonObject p = product(f.get("prod_code"));
			return p == null ? new JsonObject() : result(s(p, "on_sale").equals("true"), s(p, "description"));
		} else if (path.equals("/cycle/feedbackDetailAppList.action")) {
			JsonArray list = new JsonArray();
			for (JsonObject row : rows("feedback", "CUST_NO", f.get("cust_no"))) {
				list.add(pick(row, "ID", "PROD_CODE", "CONTENT", "IMG", "STATUS", "FEEDBACK_DATE"));
			}
			return list;
		} else if (path.equals("/cycle/feedbackDetailAppDelete.action")) {
			JsonObject row = first("feedback", "ID", f.get("id"));
			if (row == null || !s(row, "STATUS").equals("0")) {
				return result(false, "只能删除未处理的反馈");
			}
			data.getAsJsonArray("feedback").remove(row);
			return result(true, "删除成功");
		} else if (path.equals("/cycle/feedback_detail_save.action")) {
			return feedbackSave(f);
		}
		return null;
	}

	private JsonElement forward(String key, Map<String, String> f) {
		JsonArray list = new JsonArray();
		if (key.equals("161")) {
			list.add(data.getAsJsonObject("version"));
		} else if (key.equals("642") || key.equals("623")) {
			for (JsonObject shop : rows("shops", key.equals("642") ? "CUST_NO" : "MANAGER", f.get("unit_code"))) {
				list.add(pick(shop, "CUST_NO", "NAME"));
			}
		} else if (key.equals("124")) {
			for (JsonObject box : rows("boxes", "CN", f.get("cn"))) {
				list.add(pick(box, "CN", "UNIT_CODE", "JIAGE_TYPE"));
			}
		} else if (key.equals("483")) {
			for (JsonObject shop : rows("shops", "CUST_NO", f.get("unit_code"))) {
				list.add(pick(shop, "UNIT_TYPE"));
			}
		} else if (key.equals("501")) {
			JsonObject p = product(f.get("PROD_CODE"));
			if (p != null && !s(p, "pic").isEmpty()) {
				JsonObject pic = new JsonObject();
				pic.addProperty("PIC", s(p, "pic"));
				list.add(pic);
			}
		} else if (key.equals("125")) {
			List<String> parents = codes(f.get("cns"));
			for (JsonObject box : rows("boxes", null, null)) {
				if (parents.contains(s(box, "PARENT"))) {
					list.add(pick(box, "CN", "UNIT_CODE"));
				}
			}
		} else if (key.equals("482")) {
			JsonObject box = first("boxes", "CN", f.get("box_code"));
			for (JsonElement e : box == null ? new JsonArray() : box.getAsJsonArray("items")) {
				JsonObject item = pick(e.getAsJsonObject(), "PROD_CODE", "QTY");
				item.addProperty("PROD_NAME", s(product(s(item, "PROD_CODE")), "name"));
				if ("1".equals(f.get("unit_type"))) {
					BigDecimal price = new BigDecimal(s(e.getAsJsonObject(), "PRICE"));
					item.addProperty("PRICE", price.toPlainString());
					item.addProperty("VAL", price.multiply(new BigDecimal(s(item, "QTY"))).toPlainString());
				}
				list.add(item);
			}
		} else if (key.equals("624") || key.equals("625")) {
			Map<String, BigDecimal[]> days = new TreeMap<String, BigDecimal[]>();
			for (JsonObject sale : rows("sales", "UNIT_CODE", f.get("unit_code"))) {
				String day = s(sale, "FSCL_DATE");
				if (day.compareTo(f.get("start_date")) < 0 || day.compareTo(f.get("end_date")) > 0) {
					continue;
				}
				if (key.equals("625")) {
					list.add(pick(sale, "FSCL_DATE", "RLB_NUM", "PROD_CODE", "QTY", "VAL"));
				} else {
					BigDecimal[] sum = days.containsKey(day) ? days.get(day)
							: new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO };
					days.put(day, new BigDecimal[] { sum[0].add(new BigDecimal(s(sale, "QTY"))),
							sum[1].add(new BigDecimal(s(sale, "VAL"))) });
				}
			}
			for (Map.Entry<String, BigDecimal[]> day : days.entrySet()) {
				JsonObject row = new JsonObject();
				row.addProperty("FSCL_DATE", day.getKey());
				row.addProperty("QTY", day.getValue()[0].toPlainString());
				row.addProperty("VAL", day.getValue()[1].toPlainString());
				list.add(row);
			}
		}
		return list;
	}

	/** The product's stock in the listed shops, only when ckc is the MD5 of that list. */
	private JsonElement stock(Map<String, String> f) {
		JsonArray list = new JsonArray();
		JsonObject p = product(f.get("prod_code"));
		if (p == null || !Md5.md5(f.get("key")).equals(f.get("ckc"))) {
			return list;
		}
		List<String> shops = codes(f.get("key"));
		for (JsonObject row : rows("stock", "PROD_CODE", s(p, "prod_code"))) {
			if (shops.contains(s(row, "SHOP_CODE"))) {
				JsonObject line = pick(row, "SHOP_CODE", "QTY", "KEPEI");
				line.addProperty("SHOP_NAME", s(first("shops", "CUST_NO", s(row, "SHOP_CODE")), "NAME"));
				list.add(line);
			}
		}
		return list;
	}

	private JsonElement upload(String table, String codeKey, Map<String, String> f) {
		if (user(f.get("unit_code"), null, null) == null) {
			return result(false, "仓库编号" + f.get("unit_code") + "不存在");
		}
		JsonArray stock = JsonParser.parseString(f.get("json")).getAsJsonObject().getAsJsonArray("stock");
		for (JsonElement e : stock) {
			if (!e.getAsJsonObject().has(codeKey) || !e.getAsJsonObject().has("qty")) {
				return result(false, "数据缺少" + codeKey + "或qty");
			}
		}
		if (stock.size() == 0) {
			return result(false, "没有数据");
		}
		JsonObject upload = new JsonObject();
		upload.addProperty("unit_code", f.get("unit_code"));
		upload.add("stock", stock);
		data.getAsJsonArray(table).add(upload);
		return result(true, "上传成功,共" + stock.size() + "条");
	}

	private JsonElement feedbackSave(Map<String, String> f) {
		if (f.get("cust_no") == null || !AES.encrypt(f.get("cust_no")).equals(f.get("keyword"))) {
			return result(false, "校验失败");
		}
		int id = 0;
		for (JsonObject row : rows("feedback", null, null)) {
			id = Math.max(id, Integer.parseInt(s(row, "ID")));
		}
		JsonObject row = new JsonObject();
		row.addProperty("ID", String.valueOf(id + 1));
		row.addProperty("CUST_NO", f.get("cust_no"));
		row.addProperty("PROD_CODE", f.get("barcode"));
		row.addProperty("CONTENT", f.get("content"));
		row.addProperty("IMG", f.get("img"));
		row.addProperty("STATUS", "0");
		row.addProperty("FEEDBACK_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		data.getAsJsonArray("feedback").add(row);
		return result(true, "反馈提交成功");
	}

	/** A 16x16 PNG for a picture that a product names, else null. */
	private byte[] picture(String name) throws IOException {
		if (name.isEmpty() || first("products", "pic", name) == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) {
			image.setRGB(i % 16, i / 16, 0x1976D2);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private JsonObject user(String username, String role, String password) {
		for (JsonObject u : rows("users", "username", username)) {
			if ((role == null || s(u, "role").equals(role)) && (password == null || s(u, "password").equals(password))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject product(String code) {
		JsonObject p = first("products", "prod_code", code);
		return p != null ? p : first("products", "intl_bc", code);
	}

	/** The rows of a table whose key holds the value; all rows when key is null. */
	private List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(table)) {
			if (key == null || s(e.getAsJsonObject(), key).equals(value)) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	private JsonObject first(String table, String key, String value) {
		List<JsonObject> rows = rows(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static String s(JsonObject o, String key) {
		return o != null && o.has(key) ? o.get(key).getAsString() : "";
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject copy = new JsonObject();
		for (String key : keys) {
			copy.addProperty(key, s(o, key));
		}
		return copy;
	}

	private static JsonObject result(boolean ok, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("bool", String.valueOf(ok));
		r.addProperty("message", message);
		return r;
	}

	/** 'A','B' or A,B as a list of codes. */
	private static List<String> codes(String list) {
		return list == null ? new ArrayList<String>() : Arrays.asList(list.replace("'", "").split(","));
	}

	/** The query string and the form fields, multipart or url-encoded. */
	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		decodeForm(ex.getRequestURI().getRawQuery(), f);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		String body = new String(bytes.toByteArray(), UTF8);
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (contentType.startsWith("multipart/") && boundary.find()) {
			Pattern name = Pattern.compile("name=\"([^\"]*)\"");
			for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
				if (m.find()) {
					String value = part.substring(split + 4);
					f.put(m.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
				}
			}
		} else {
			decodeForm(body, f);
		}
		return f;
	}

	private static void decodeForm(String form, Map<String, String> f) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			f.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}
}
