// Stands in for the app's REST backend: every path of mvc/*/*GitHubService and the raw GETs of
// web.MainClient, served on 127.0.0.1 (JDK HttpServer + Gson) from in-memory state seeded by
// stubs/backend-seed.json. Answers have the Result/HttpResult shape {status, msg, data, list, fileUrl}.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
	private static final long DAY = 86400000L, ONLINE_MS = 10 * 60000L;

	interface Route {
		JsonObject run(JsonObject q) throws Exception;
	}

	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, List<JsonObject>> db = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();
	private final JsonObject seed;
	private final File dir;
	private HttpServer server;
	private int ids = 1000;

	/** Starts a server with a fresh state loaded from the seed file. */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		b.server.createContext("/", b::handle);
		b.server.start();
		return b;
	}

	/** Port of R.string.server_url (src/main/res/values/settings.xml), 8086 if unreadable. */
	public static Backend start() throws IOException {
		return start(settingsPort());
	}

	public void stop() {
		server.stop(0);
	}

	/** Directory holding the uploaded files (fileUrl is relative to it). */
	public File uploadDir() {
		return dir;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : settingsPort();
		start(port);
		System.out.println("backend on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	static int settingsPort() {
		try {
			String s = new String(Files.readAllBytes(new File("src/main/res/values/settings.xml").toPath()), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("\"server_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(s);
			if (m.find()) return Integer.parseInt(m.group(1));
		} catch (IOException ignored) {
		}
		return 8086;
	}

	Backend() throws IOException {
		InputStream in = Backend.class.getClassLoader().getResourceAsStream("stubs/backend-seed.json");
		if (in == null) in = Files.newInputStream(new File("stubs/data/backend-seed.json").toPath());
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = new JsonParser().parse(r).getAsJsonObject();
		}
		dir = Files.createTempDirectory("backend").toFile();
		for (String t : new String[]{"customers", "devices", "articles", "categories", "banners", "products"}) {
			for (JsonElement e : seed.getAsJsonArray(t)) table(t).add(e.getAsJsonObject().deepCopy());
		}
		for (JsonObject d : table("devices")) d.addProperty("lastMs", now() + d.get("expireDays").getAsLong() * DAY);
		routes();
	}

	// ---------------------------------------------------------------- http

	private void handle(HttpExchange x) throws IOException {
		JsonObject res;
		try {
			Route route = routes.get(x.getRequestURI().getPath().substring(1));
			if (route == null) {
				res = fail("接口不存在");
				send(x, 404, res);
				return;
			}
			JsonObject q = new JsonObject();
			query(x.getRequestURI().getRawQuery(), q);
			byte[] body = readAll(x.getRequestBody());
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type, q);
			} else if (body.length > 0 && type != null && type.contains("json")) {
				for (Map.Entry<String, JsonElement> e : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
					q.add(e.getKey(), e.getValue());
				}
			}
			synchronized (this) {
				res = route.run(q);
			}
		} catch (Fail e) {
			res = fail(e.getMessage());
		} catch (Exception e) {
			res = fail("服务器错误：" + e);
		}
		send(x, 200, res);
	}

	private static void send(HttpExchange x, int code, JsonObject res) throws IOException {
		byte[] out = res.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(code, out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void query(String raw, JsonObject q) throws IOException {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			q.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Text parts go into q; file parts are stored under dir/uploads and their urls listed in q._files. */
	private void multipart(byte[] body, String type, JsonObject q) throws IOException {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) return;
		String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
		JsonArray files = new JsonArray();
		q.add("_files", files);
		int pos = all.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (all.startsWith("--", start)) break;
			int head = all.indexOf("\r\n\r\n", start);
			int next = all.indexOf("\r\n" + delim, head);
			if (head < 0 || next < 0) break;
			String headers = all.substring(start, head);
			byte[] content = new byte[next - head - 4];
			System.arraycopy(body, head + 4, content, 0, content.length);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				String base = file.group(1).replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.-]", "_");
				String url = "uploads/" + (++ids) + "_" + base;
				File f = new File(dir, url);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), content);
				files.add(url);
			} else if (name.find()) {
				q.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject result(int status, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		r.addProperty("msg", msg);
		r.add("list", new JsonArray());
		return r;
	}

	private static JsonObject fail(String msg) {
		return result(500, msg);
	}

	private static JsonObject ok(String msg) {
		return result(200, msg);
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject r = result(200, "成功");
		r.add("data", data);
		return r;
	}

	private static JsonObject ok(Object data) {
		JsonObject r = result(200, "成功");
		if (data instanceof Number) r.addProperty("data", (Number) data);
		else r.addProperty("data", String.valueOf(data));
		return r;
	}

	private static JsonObject list(List<JsonObject> items) {
		JsonObject r = result(200, "成功");
		for (JsonObject o : items) r.getAsJsonArray("list").add(o);
		return r;
	}

	private static void check(boolean cond, String msg) {
		if (!cond) throw new Fail(msg);
	}

	private static <T> T need(T o, String msg) {
		check(o != null, msg);
		return o;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	static double d(JsonObject o, String k) {
		String v = s(o, k);
		return empty(v) ? 0 : Double.parseDouble(v);
	}

	static int i(JsonObject o, String k) {
		return (int) d(o, k);
	}

	static boolean b(JsonObject o, String k) {
		return Boolean.parseBoolean(s(o, k));
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) if (o.has(k)) r.add(k, o.get(k).deepCopy());
		return r;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(ms));
	}

	private List<JsonObject> table(String name) {
		List<JsonObject> t = db.get(name);
		if (t == null) db.put(name, t = new ArrayList<>());
		return t;
	}

	private List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : table(table)) if (p.test(o)) r.add(o);
		return r;
	}

	private JsonObject first(String table, Predicate<JsonObject> p) {
		List<JsonObject> r = where(table, p);
		return r.isEmpty() ? null : r.get(0);
	}

	private JsonObject byId(String table, String key, int id) {
		return first(table, o -> i(o, key) == id);
	}

	/** Adds a row (newest first), with a new id under key unless key is null. */
	private JsonObject insert(String table, String key, JsonObject o) {
		if (key != null) o.addProperty(key, ++ids);
		table(table).add(0, o);
		return o;
	}

	private JsonObject cust(int id) {
		return need(byId("customers", "customerId", id), "用户不存在");
	}

	private JsonObject byPhone(String phone) {
		return first("customers", c -> phone != null && phone.trim().equals(s(c, "phone")));
	}

	private static JsonObject user(JsonObject c) {
		return pick(c, "customerId", "name", "phone", "avatar", "hero", "reqhero", "offline", "amount", "point", "linkName",
				"linkPhone", "centerUser", "centerPwd", "sabUser", "sabPwd", "sex", "birthDay", "address", "pushDeviceId");
	}

	private static void touch(JsonObject c) {
		c.addProperty("lastActive", now());
	}

	private static boolean online(JsonObject c) {
		return !b(c, "offline") && c.has("lastActive") && now() - c.get("lastActive").getAsLong() < ONLINE_MS;
	}

	private JsonObject relation(int me, int other) {
		return first("families", r -> i(r, "customerId") == me && i(r, "familyId") == other);
	}

	private JsonObject request(int from, int to) {
		return first("requests", r -> i(r, "customerId") == from && i(r, "familyId") == to);
	}

	/** A family row as SearchModel: position only while online, unread chats sent to me newest first. */
	private JsonObject member(JsonObject rel) {
		int me = i(rel, "customerId"), id = i(rel, "familyId");
		JsonObject c = cust(id), m = pick(c, "name", "phone", "avatar", "offline");
		m.addProperty("customerId", String.valueOf(id));
		m.addProperty("family", true);
		m.addProperty("rail", b(rel, "rail"));
		m.addProperty("online", online(c));
		if (online(c) && c.has("lat")) {
			m.add("lat", c.get("lat"));
			m.add("lng", c.get("lng"));
		}
		JsonArray chats = new JsonArray();
		for (JsonObject msg : where("messages", o -> i(o, "toId") == me && i(o, "tab") == 2 && i(o, "customerId") == id && !b(o, "readed"))) {
			chats.add(pick(msg, "chatId", "msg"));
		}
		m.add("chats", chats);
		return m;
	}

	/** A message to customer `to` on tab 0 (alarms), 1 (messages) or 2 (chats), from `from` if given. */
	private JsonObject message(int to, int tab, int type, String title, JsonObject from) {
		JsonObject m = new JsonObject();
		m.addProperty("toId", to);
		m.addProperty("tab", tab);
		m.addProperty("type", type);
		m.addProperty("title", title);
		m.addProperty("createDate", time(now()));
		m.addProperty("readed", false);
		if (from != null) {
			m.add("customerId", from.get("customerId"));
			m.add("name", from.get("name"));
			m.add("avatar", from.get("avatar"));
		}
		return insert("messages", "messageId", m);
	}

	private void alarmMessage(int to, int type, String title, JsonObject from, JsonObject alarm) {
		JsonObject m = message(to, 0, type, title, from);
		for (String k : new String[]{"alarmId", "address", "lat", "lng"}) m.add(k, alarm.get(k));
	}

	private int[] counts(int id) {
		int[] n = new int[3];
		for (JsonObject m : where("messages", o -> i(o, "toId") == id && !b(o, "cleared") && !b(o, "readed"))) n[i(m, "tab")]++;
		n[1] += where("requests", r -> i(r, "familyId") == id).size();
		return n;
	}

	/** Balance (type 0) or points (type 1) change, kept as a history record. */
	private JsonObject record(JsonObject c, int type, String title, double amount) {
		if (type == 0) c.addProperty("amount", Math.round((d(c, "amount") + amount) * 100) / 100.0);
		else c.addProperty("point", i(c, "point") + (int) amount);
		JsonObject r = new JsonObject();
		r.add("customerId", c.get("customerId"));
		r.addProperty("type", type);
		r.addProperty("title", title);
		r.addProperty("amount", amount);
		r.addProperty("recordDate", time(now()));
		return insert("records", null, r);
	}

	private static JsonObject device(JsonObject d) {
		JsonObject r = pick(d, "deviceId", "lat", "lng", "name", "price");
		long last = d.get("lastMs").getAsLong();
		r.addProperty("expired", last < now());
		r.addProperty("last", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(last)));
		return r;
	}

	private JsonObject order(JsonObject o) {
		return pick(o, "orderId", "productName", "productPic", "price", "payAmount", "name", "phone", "address");
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", x));
		return sb.toString();
	}

	private List<JsonObject> alarms(Predicate<JsonObject> p) {
		return where("alarms", p);
	}

	private void on(String path, Route r) {
		routes.put(path, r);
	}

	// ---------------------------------------------------------------- routes

	private void routes() {
		// accounts
		on("Customer/SendValidCode", q -> {
			String phone = s(q, "phone");
			check(!empty(phone), "手机号码不能为空");
			boolean exists = byPhone(phone) != null;
			check(!b(q, "has") || exists, "该手机号码尚未注册");
			check(b(q, "has") || !exists, "该手机号码已注册");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone.trim(), code);
			return ok((Object) code);
		});
		on("Customer/RegisterCustomer", q -> {
			String phone = s(q, "phone");
			check(!empty(phone) && !empty(s(q, "password")), "手机号码和密码不能为空");
			check(byPhone(phone) == null, "该手机号码已注册");
			check(codes.remove(phone.trim()) != null, "请先获取短信验证码");
			JsonObject c = pick(q, "name", "phone", "password", "avatar", "sex", "birthDay", "address");
			if (empty(s(c, "name"))) c.addProperty("name", phone.trim());
			c.addProperty("hero", false);
			c.addProperty("reqhero", false);
			c.addProperty("offline", false);
			c.addProperty("amount", 0.0);
			c.addProperty("point", 0);
			insert("customers", "customerId", c);
			return ok("注册成功");
		});
		on("Account/Login", q -> {
			JsonObject c = byPhone(s(q, "username"));
			check(c != null && s(c, "password").equals(s(q, "password")), "用户名或密码错误！");
			touch(c);
			return ok(user(c));
		});
		on("Customer/ChangePassword", q -> {
			JsonObject c = need(byPhone(s(q, "phone")), "该手机号码尚未注册");
			check(!empty(s(q, "password")), "密码不能为空");
			check(codes.remove(s(c, "phone")) != null, "请先获取短信验证码");
			c.addProperty("password", s(q, "password"));
			return ok("密码修改成功");
		});

		// profile
		on("Customer/GetCustomer", q -> ok(user(cust(i(q, "id")))));
		on("Customer/SaveCustomer", q -> {
			JsonObject c = cust(i(q, "customerId"));
			for (String k : new String[]{"name", "avatar", "sex", "address"}) if (s(q, k) != null) c.addProperty(k, s(q, k));
			String birth = s(q, "birthDay");
			if (!empty(birth)) {
				String[] p = birth.split("T")[0].split("-");
				c.addProperty("birthDay", String.format("%04d-%02d-%02dT00:00:00", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])));
			}
			return ok("保存成功");
		});
		Route upload = q -> {
			JsonArray files = q.getAsJsonArray("_files");
			check(files != null && files.size() > 0, "没有上传的文件");
			JsonObject r = ok("上传成功");
			r.addProperty("fileUrl", files.get(0).getAsString());
			return r;
		};
		on("Upload/AsyncUpload", upload);
		on("Upload/AsyncUploadVideo", upload);
		on("Customer/UpdateCustomerOffline", q -> {
			cust(i(q, "customerid")).addProperty("offline", b(q, "offline"));
			return ok("设置成功");
		});
		on("Customer/UpdateCustomerLinkman", q -> {
			JsonObject c = cust(i(q, "customerid"));
			c.addProperty("linkName", s(q, "linkName"));
			c.addProperty("linkPhone", s(q, "linkPhone"));
			return ok("保存成功");
		});
		on("Customer/UpdateCustomerDeviceId", q -> {
			cust(i(q, "customerId")).addProperty("pushDeviceId", s(q, "deviceId"));
			return ok("成功");
		});
		on("Customer/UpdateCustomerLastNotice", q -> {
			touch(cust(i(q, "id")));
			return ok("成功");
		});
		on("Customer/SaveHero", q -> {
			JsonObject c = cust(i(q, "customerId"));
			check(!b(c, "hero"), "您已经是英雄");
			JsonObject h = q.deepCopy();
			h.remove("_files");
			h.addProperty("createTime", time(now()));
			insert("heroes", null, h);
			c.addProperty("reqhero", true);
			return ok("申请已提交");
		});
		on("Customer/GetCustomerTotal", q -> {
			int id = i(q, "id");
			JsonObject c = cust(id), t = new JsonObject();
			boolean hero = b(c, "hero");
			long last = 0;
			for (JsonObject d : where("devices", d -> i(d, "customerId") == id)) last = Math.max(last, d.get("lastMs").getAsLong());
			t.addProperty("days", last > now() ? (int) ((last - now()) / DAY) : 0);
			t.addProperty("alarms", alarms(a -> i(a, hero ? "helperId" : "customerId") == id).size());
			t.addProperty("myAlarms", alarms(a -> i(a, "customerId") == id && i(a, "state") >= 1).size());
			t.addProperty("unAlarms", hero ? alarms(a -> i(a, "state") == 0 && i(a, "customerId") != id).size() : 0);
			t.addProperty("unMyAlarms", alarms(a -> i(a, "customerId") == id && !b(a, "readed")).size());
			t.addProperty("requests", where("requests", r -> i(r, "familyId") == id).size());
			return ok(t);
		});

		// family
		on("Customer/SearchCustomer", q -> {
			int me = i(q, "customerId");
			List<JsonObject> r = new ArrayList<>();
			JsonObject c = byPhone(s(q, "phone"));
			if (c != null && i(c, "customerId") != me) {
				int id = i(c, "customerId");
				JsonObject m = pick(c, "name", "phone", "avatar");
				m.addProperty("customerId", String.valueOf(id));
				m.addProperty("family", relation(me, id) != null);
				m.addProperty("request", request(me, id) != null);
				r.add(m);
			}
			return list(r);
		});
		on("Customer/RequestFamily", q -> {
			int me = i(q, "customerId"), id = i(q, "familyId");
			cust(me);
			cust(id);
			check(me != id, "不能添加自己为家人");
			check(relation(me, id) == null, "对方已是您的家人");
			check(request(me, id) == null, "已发送过家人请求");
			JsonObject r = pick(q, "customerId", "familyId");
			r.addProperty("createDate", time(now()));
			insert("requests", null, r);
			return ok("请求已发送");
		});
		on("Customer/GetRequestFamilyList", q -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject req : where("requests", o -> i(o, "familyId") == i(q, "id"))) {
				JsonObject c = cust(i(req, "customerId")), m = pick(c, "name", "phone", "avatar");
				m.addProperty("customerId", String.valueOf(i(c, "customerId")));
				m.addProperty("request", true);
				r.add(m);
			}
			return list(r);
		});
		on("Customer/AgreeFamily", q -> {
			int from = i(q, "customerId"), me = i(q, "familyId");
			JsonObject req = need(request(from, me), "家人请求不存在");
			table("requests").remove(req);
			JsonObject back = request(me, from);
			if (back != null) table("requests").remove(back);
			for (int[] p : new int[][]{{me, from}, {from, me}}) {
				JsonObject rel = new JsonObject();
				rel.addProperty("customerId", p[0]);
				rel.addProperty("familyId", p[1]);
				rel.addProperty("rail", false);
				insert("families", null, rel);
			}
			JsonObject c = cust(me);
			message(from, 1, 0, s(c, "name") + "已同意您的家人请求", c);
			return ok("已添加为家人");
		});
		on("Customer/DeleteFaily", q -> {
			int me = i(q, "customerId"), id = i(q, "familyId");
			check(relation(me, id) != null, "对方不是您的家人");
			table("families").removeAll(where("families", r -> i(r, "customerId") == me && i(r, "familyId") == id
					|| i(r, "customerId") == id && i(r, "familyId") == me));
			return ok("删除成功");
		});
		on("Customer/GetFamilyList", q -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject rel : where("families", o -> i(o, "customerId") == i(q, "id"))) r.add(member(rel));
			return list(r);
		});
		on("Customer/GetAllFamilyList", q -> {
			JsonObject c = cust(i(q, "id"));
			touch(c);
			List<JsonObject> r = new ArrayList<>();
			JsonObject self = pick(c, "name", "phone", "avatar", "offline", "lat", "lng");
			self.addProperty("customerId", "0");
			self.addProperty("online", !b(c, "offline"));
			self.add("chats", new JsonArray());
			r.add(self);
			for (JsonObject rel : where("families", o -> i(o, "customerId") == i(q, "id"))) r.add(member(rel));
			return list(r);
		});
		on("Customer/SetFailyIsRail", q -> {
			need(relation(i(q, "customerId"), i(q, "familyId")), "对方不是您的家人").addProperty("rail", b(q, "isRail"));
			return ok("设置成功");
		});
		on("Customer/RequestFamilySendSms", q -> {
			cust(i(q, "customerId"));
			check(!empty(s(q, "phone")), "手机号码不能为空");
			check(byPhone(s(q, "phone")) == null, "该手机号码已注册，请直接添加");
			JsonObject r = pick(q, "customerId", "phone");
			r.addProperty("createDate", time(now()));
			insert("invites", null, r);
			return ok("邀请短信已发送");
		});

		// positions and rails
		on("Customer/UpdateLoc", q -> {
			int id = i(q, "customerId");
			JsonObject c = cust(id);
			touch(c);
			double lat = d(q, "lat"), lng = d(q, "lng");
			if (lat == 0 && lng == 0) return ok("成功");
			boolean out = b(q, "railout");
			if (out && !b(c, "railout")) {
				for (JsonObject rel : where("families", r -> i(r, "familyId") == id && b(r, "rail"))) {
					int watcher = i(rel, "customerId");
					JsonObject ro = new JsonObject();
					ro.addProperty("watcherId", watcher);
					ro.addProperty("customerId", id);
					ro.add("name", c.get("name"));
					ro.addProperty("createTime", time(now()));
					ro.addProperty("readed", false);
					ro.addProperty("lat", lat);
					ro.addProperty("lng", lng);
					ro.addProperty("lat2", c.has("lat") ? d(c, "lat") : lat);
					ro.addProperty("lng2", c.has("lng") ? d(c, "lng") : lng);
					insert("railouts", "railoutId", ro);
					JsonObject m = message(watcher, 0, 0, "越界提醒", c);
					for (String k : new String[]{"railoutId", "lat", "lng", "lat2", "lng2"}) m.add(k, ro.get(k));
					m.addProperty("address", "");
				}
			}
			c.addProperty("railout", out);
			c.addProperty("lat", lat);
			c.addProperty("lng", lng);
			JsonObject t = new JsonObject();
			t.addProperty("customerId", id);
			t.addProperty("lat", lat);
			t.addProperty("lng", lng);
			t.addProperty("createTime", time(now()));
			insert("tracks", null, t);
			return ok("成功");
		});
		on("Customer/GetTrackList", q -> {
			String begin = s(q, "begin").replace('T', ' '), end = s(q, "end").replace('T', ' ');
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject t : where("tracks", o -> i(o, "customerId") == i(q, "customerId"))) {
				String at = s(t, "createTime").replace('T', ' ').substring(0, 19);
				if (at.compareTo(begin) >= 0 && at.compareTo(end) <= 0) r.add(0, pick(t, "lat", "lng", "createTime"));
			}
			return list(r);
		});
		on("Customer/CreateRail", q -> {
			JsonObject c = cust(i(q, "customerId"));
			JsonArray rail = new JsonArray();
			for (String p : String.valueOf(s(q, "polygon")).split(",")) {
				String[] v = p.trim().split("\\s+");
				if (v.length < 2) continue;
				JsonObject ll = new JsonObject();
				ll.addProperty("lat", Double.parseDouble(v[1]));
				ll.addProperty("lng", Double.parseDouble(v[0]));
				rail.add(ll);
			}
			check(rail.size() >= 3, "电子围栏至少需要三个点");
			c.add("rail", rail);
			c.addProperty("railout", false);
			return ok("保存成功");
		});
		on("Customer/GetRail", q -> {
			JsonObject c = cust(i(q, "customerId"));
			check(c.has("rail"), "未设置电子围栏");
			JsonArray rail = c.getAsJsonArray("rail");
			double lat = 0, lng = 0;
			for (JsonElement e : rail) {
				lat += d(e.getAsJsonObject(), "lat") / rail.size();
				lng += d(e.getAsJsonObject(), "lng") / rail.size();
			}
			JsonObject center = new JsonObject();
			center.addProperty("lat", lat);
			center.addProperty("lng", lng);
			JsonObject r = ok(center);
			r.add("list", rail.deepCopy());
			return r;
		});
		on("Customer/GetRailoutList", q -> {
			int state = i(q, "state");
			return list(where("railouts", r -> i(r, "watcherId") == i(q, "customerId")
					&& (state == 1 ? !b(r, "readed") : state != 2 || b(r, "readed"))));
		});
		on("Customer/GetRailoutListUnread", q -> list(where("railouts", r -> i(r, "watcherId") == i(q, "customerId") && !b(r, "readed"))));
		on("Customer/SetRailoutReaded", q -> {
			int id = i(q, "railoutId");
			need(first("railouts", r -> i(r, "railoutId") == id && i(r, "watcherId") == i(q, "customerId")), "越界记录不存在")
					.addProperty("readed", true);
			for (JsonObject m : where("messages", m -> i(m, "railoutId") == id)) m.addProperty("readed", true);
			return ok("成功");
		});

		// alarms
		on("Account/SubmitAlert", q -> {
			JsonObject c = cust(i(q, "customerId")), a = new JsonObject();
			a.add("customerId", c.get("customerId"));
			a.addProperty("type", "紧急求助");
			a.addProperty("address", empty(s(q, "address")) ? "" : s(q, "address"));
			a.addProperty("lat", d(c, "lat"));
			a.addProperty("lng", d(c, "lng"));
			a.add("phone", c.get("phone"));
			a.add("companyName", c.get("name"));
			a.add("fCustomerName", c.get("name"));
			a.addProperty("path", s(q, "path"));
			a.addProperty("state", 0);
			a.addProperty("createTime", time(now()));
			a.add("pics", new JsonArray());
			a.addProperty("readed", true);
			insert("alarms", "alarmId", a);
			for (JsonObject h : where("customers", o -> b(o, "hero") && i(o, "customerId") != i(c, "customerId"))) {
				alarmMessage(i(h, "customerId"), 2, "紧急求助", c, a);
			}
			return ok("报警已提交");
		});
		on("Customer/GetAlarmList", q -> {
			int id = i(q, "id");
			if (!b(cust(id), "hero")) return list(new ArrayList<>());
			return list(alarms(a -> i(a, "state") == 0 && i(a, "customerId") != id || i(a, "helperId") == id));
		});
		on("Customer/GetAlarm", q -> ok(need(byId("alarms", "alarmId", i(q, "id")), "警情不存在")));
		on("Customer/SetAlarm", q -> {
			JsonObject h = cust(i(q, "customerId")), a = need(byId("alarms", "alarmId", i(q, "alarmId")), "警情不存在");
			check(b(h, "hero"), "您还不是英雄，不能接警");
			check(i(a, "state") == 0, "该警情已被接警");
			a.addProperty("state", 1);
			a.add("helperId", h.get("customerId"));
			a.add("toCustomerName", h.get("name"));
			a.addProperty("receiveTime", time(now()));
			a.addProperty("readed", false);
			alarmMessage(i(a, "customerId"), 1, s(h, "name") + "已接警", h, a);
			return ok("接警成功");
		});
		on("Customer/SetAlarmPics", q -> {
			JsonObject a = need(byId("alarms", "alarmId", i(q, "AlarmId")), "警情不存在");
			check(i(a, "state") == 1, "该警情不在出警中");
			JsonArray pics = new JsonArray();
			for (JsonElement f : q.getAsJsonArray("_files")) {
				JsonObject p = new JsonObject();
				p.add("url", f);
				pics.add(p);
			}
			a.add("pics", pics);
			a.addProperty("remark", s(q, "Remark"));
			a.addProperty("videoUrl", s(q, "VideoUrl"));
			a.addProperty("finishTime", time(now()));
			a.addProperty("state", 2);
			a.addProperty("readed", false);
			alarmMessage(i(a, "customerId"), 1, s(a, "toCustomerName") + "已到达现场", cust(i(a, "helperId")), a);
			return ok("提交成功");
		});
		on("Customer/UpdateAlarmReaded", q -> {
			int id = i(q, "id");
			need(byId("alarms", "alarmId", id), "警情不存在").addProperty("readed", true);
			for (JsonObject m : where("messages", m -> i(m, "alarmId") == id)) m.addProperty("readed", true);
			return ok("成功");
		});
		on("Customer/GetMyAlarmCount", q -> {
			int id = i(q, "id");
			return ok((Object) (b(cust(id), "hero") ? alarms(a -> i(a, "state") == 0 && i(a, "customerId") != id).size() : 0));
		});
		on("Customer/GetAlarmHistoryList", q -> list(alarms(a -> i(a, "helperId") == i(q, "id"))));
		on("Customer/GetCustomerAlarmList", q -> list(alarms(a -> i(a, "customerId") == i(q, "id") && i(a, "state") >= 1)));
		on("Customer/GetAlertList", q -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject a : alarms(a -> i(a, "customerId") == i(q, "id"))) r.add(pick(a, "createTime", "path"));
			return list(r);
		});

		// messages and chats
		on("Customer/GetCustomerMsgList", q -> {
			int id = i(q, "customerId"), tab = i(q, "type");
			List<JsonObject> r = new ArrayList<>();
			if (tab == 1) {
				for (JsonObject req : where("requests", o -> i(o, "familyId") == id)) {
					JsonObject c = cust(i(req, "customerId")), m = pick(c, "customerId", "name", "avatar");
					m.addProperty("messageId", 0);
					m.addProperty("type", 0);
					m.addProperty("title", s(c, "name") + "请求添加您为家人");
					m.add("createDate", req.get("createDate"));
					r.add(m);
				}
			}
			r.addAll(where("messages", m -> i(m, "toId") == id && i(m, "tab") == tab && !b(m, "cleared")));
			return list(r);
		});
		on("Customer/GetCustomerMsgCount", q -> {
			int[] n = counts(i(q, "customerId"));
			return ok((Object) (n[0] + n[1] + n[2]));
		});
		on("Customer/GetCustomerMsgTypeCount", q -> {
			int[] n = counts(i(q, "customerId"));
			return ok((Object) (n[0] + "," + n[1] + "," + n[2]));
		});
		on("Customer/SetMessageReaded", q -> {
			need(first("messages", m -> i(m, "messageId") == i(q, "id") && i(m, "toId") == i(q, "customerId")), "消息不存在")
					.addProperty("readed", true);
			return ok("成功");
		});
		on("Customer/ClearCustomerMsg", q -> {
			int id = i(q, "id");
			List<JsonObject> ms = where("messages", m -> i(m, "toId") == id && !b(m, "cleared"));
			for (JsonObject m : ms) {
				m.addProperty("readed", true);
				m.addProperty("cleared", true);
			}
			for (JsonObject r : where("railouts", r -> i(r, "watcherId") == id)) r.addProperty("readed", true);
			return ok((Object) ms.size());
		});
		on("Customer/SendChat", q -> {
			JsonObject c = cust(i(q, "CustomerId"));
			JsonArray files = q.getAsJsonArray("_files");
			check(files != null && files.size() > 0, "没有语音文件");
			List<JsonObject> fam = where("families", r -> i(r, "customerId") == i(c, "customerId"));
			check(!fam.isEmpty(), "您还没有家人");
			for (JsonObject rel : fam) {
				JsonObject m = message(i(rel, "familyId"), 2, 0, s(c, "name"), c);
				m.add("msg", files.get(0));
				m.add("chatId", m.get("messageId"));
			}
			JsonObject r = ok("发送成功");
			r.add("fileUrl", files.get(0));
			return r;
		});
		on("Customer/SetChatReaded", q -> {
			need(first("messages", m -> i(m, "tab") == 2 && i(m, "chatId") == i(q, "chatId") && i(m, "toId") == i(q, "customerId")),
					"语音消息不存在").addProperty("readed", true);
			return ok("成功");
		});

		// devices
		on("Customer/GetDeviceList", q -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject d : where("devices", o -> i(o, "customerId") == i(q, "customerId"))) r.add(device(d));
			return list(r);
		});
		on("Customer/GetVideoList", q -> {
			String name = s(q, "name");
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject d : where("devices", o -> i(o, "customerId") == i(q, "customerId"))) {
				for (JsonElement e : d.getAsJsonArray("channels")) {
					JsonObject v = pick(e.getAsJsonObject(), "chlNum", "name", "num");
					v.add("deviceId", d.get("deviceId"));
					v.add("deviceName", d.get("name"));
					if (empty(name) || s(v, "name").contains(name.trim()) || s(d, "name").contains(name.trim())) r.add(v);
				}
			}
			return list(r);
		});
		on("Customer/GetDeviceListByType", q -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject d : where("devices", o -> i(o, "customerId") == i(q, "customerId"))) {
				JsonObject m = pick(d, "deviceId", "type", "number", "name", "defence");
				m.addProperty("customerId", s(d, "customerId"));
				m.addProperty("avatar", "");
				r.add(m);
			}
			return list(r);
		});
		Route defence = q -> {
			JsonObject d = need(byId("devices", "deviceId", i(q, "deviceId")), "设备不存在");
			check(i(d, "type") == 1, "该设备不支持远程布撤防");
			check(d.get("lastMs").getAsLong() > now(), "设备服务已过期，请续费");
			boolean arm = b(q, "_arm");
			d.addProperty("defence", arm ? 2 : 1);
			return ok(arm ? "布防成功" : "撤防成功");
		};
		on("Customer/SetDeviceDefence", q -> {
			q.addProperty("_arm", true);
			return defence.run(q);
		});
		on("Customer/SetDeviceUnDefence", q -> {
			q.addProperty("_arm", false);
			return defence.run(q);
		});

		// articles, version, feedback, logs
		on("Article/GetArticleList", q -> {
			List<JsonObject> all = where("articles", a -> i(a, "categoryId") == i(q, "id")), r = new ArrayList<>();
			int size = Math.max(i(q, "pageSize"), 1), from = Math.max(i(q, "page") - 1, 0) * size;
			for (int k = from; k < all.size() && k < from + size; k++) r.add(pick(all.get(k), "articleId", "name"));
			return list(r);
		});
		Route article = q -> ok(pick(need(byId("articles", "articleId", i(q, "id")), "文章不存在"), "articleId", "name", "content"));
		on("Article/GetArticle", article);
		on("Article/GetHelp", article);
		on("Article/GetHelpList", q -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject a : where("articles", a -> i(a, "categoryId") == 2)) r.add(pick(a, "articleId", "name", "content"));
			return list(r);
		});
		on("Article/GetAbout", q -> {
			JsonObject a = new JsonObject();
			a.add("content", seed.get("about"));
			return ok(a);
		});
		on("Customer/GetVersion", q -> ok((Object) s(seed, "version")));
		on("Article/InsertCase", q -> {
			cust(i(q, "customerId"));
			check(!empty(s(q, "short")), "反馈内容不能为空");
			JsonObject c = pick(q, "customerId", "type", "short");
			c.addProperty("createTime", time(now()));
			insert("cases", "caseId", c);
			return ok("反馈成功");
		});
		on("Customer/SetOperlog", q -> {
			JsonObject c = cust(i(q, "id"));
			String key = s(q, "type") + "@" + time(now()).substring(0, 10);
			if (first("operlogs", o -> i(o, "customerId") == i(q, "id") && key.equals(s(o, "key"))) != null) return ok("成功");
			JsonObject o = new JsonObject();
			o.add("customerId", c.get("customerId"));
			o.addProperty("key", key);
			insert("operlogs", null, o);
			return ok(pick(record(c, 1, "使用" + s(q, "type") + "功能", 1), "title", "amount", "recordDate"));
		});
		on("Customer/GetRecordList", q -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject o : where("records", o -> i(o, "customerId") == i(q, "id") && i(o, "type") == i(q, "type"))) {
				r.add(pick(o, "title", "amount", "recordDate"));
			}
			return list(r);
		});

		// mall
		on("Product/GetBannerList", q -> list(table("banners")));
		on("Product/GetCategoryList", q -> list(table("categories")));
		on("Product/GetHomeProductList", q -> list(table("products")));
		on("Product/GetProductById", q -> ok(need(byId("products", "productId", i(q, "id")), "商品不存在")));
		on("Product/GetAddressList", q -> list(where("addresses", a -> i(a, "customerId") == i(q, "id"))));
		on("Product/GetAddress", q -> ok(need(byId("addresses", "addressId", i(q, "id")), "地址不存在")));
		on("Product/InsertAddress", q -> {
			cust(i(q, "customerId"));
			insert("addresses", "addressId", pick(q, "customerId", "name", "phone", "address1"));
			return ok("保存成功");
		});
		on("Product/UpdateAddress", q -> {
			JsonObject a = need(byId("addresses", "addressId", i(q, "addressId")), "地址不存在");
			for (String k : new String[]{"name", "phone", "address1"}) if (q.has(k)) a.add(k, q.get(k));
			return ok("保存成功");
		});
		on("Product/DeleteAddress", q -> {
			check(table("addresses").remove(byId("addresses", "addressId", i(q, "id"))), "地址不存在");
			return ok("删除成功");
		});
		on("Product/InsertOrder", q -> {
			JsonObject c = cust(i(q, "customerId"));
			JsonObject a = byId("addresses", "addressId", i(q, "addressId"));
			check(a != null && i(a, "customerId") == i(c, "customerId"), "请选择收货地址");
			JsonObject p = need(byId("products", "productId", i(q, "productId")), "商品不存在");
			int qty = i(q, "qty");
			check(qty >= 1, "购买数量必须大于0");
			double price = d(p, "price"), amount = Math.round(price * qty * 100) / 100.0;
			double yue = i(q, "yue") == 1 ? Math.min(d(c, "amount"), amount) : 0;
			JsonObject o = new JsonObject();
			o.add("customerId", c.get("customerId"));
			o.add("productId", p.get("productId"));
			o.add("productName", p.get("name"));
			o.add("productPic", p.get("mianPic"));
			o.addProperty("price", price);
			o.addProperty("qty", qty);
			o.addProperty("amount", amount);
			o.addProperty("yueAmount", yue);
			o.addProperty("payAmount", Math.round((amount - yue) * 100) / 100.0);
			o.add("name", a.get("name"));
			o.add("phone", a.get("phone"));
			o.add("address", a.get("address1"));
			o.addProperty("createDate", time(now()));
			o.addProperty("state", 0);
			o.addProperty("payStatus", amount - yue <= 0 ? 1 : 0);
			insert("orders", "orderId", o);
			if (yue > 0) record(c, 0, "购买" + s(p, "name"), -yue);
			return ok(order(o));
		});
		on("Product/GetOrderById", q -> ok(order(need(byId("orders", "orderId", i(q, "id")), "订单不存在"))));
		on("Product/GetOrderList", q -> {
			int status = i(q, "status");
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject o : where("orders", o -> i(o, "customerId") == i(q, "id") && (status == -1 || i(o, "state") == status))) {
				r.add(pick(o, "orderId", "number", "createDate", "productName", "productPic", "price", "qty", "state", "payStatus"));
			}
			return list(r);
		});
		on("Product/UpdateOrderStatus", q -> {
			JsonObject o = need(byId("orders", "orderId", i(q, "id")), "订单不存在");
			check(i(o, "payStatus") == 1 && i(o, "state") == 0, "订单未支付或已完成");
			o.addProperty("state", 1);
			return ok("已确认收货");
		});
		on("Product/DeleteOrder", q -> {
			JsonObject o = need(byId("orders", "orderId", i(q, "id")), "订单不存在");
			check(i(o, "payStatus") == 0, "已支付的订单不能删除");
			table("orders").remove(o);
			if (d(o, "yueAmount") > 0) record(cust(i(o, "customerId")), 0, "订单删除退回余额", d(o, "yueAmount"));
			return ok("删除成功");
		});
		on("Product/OrderPay", q -> {
			JsonObject o = need(byId("orders", "orderId", i(q, "id")), "订单不存在");
			check(i(o, "payStatus") == 0, "订单已支付");
			JsonObject c = cust(i(o, "customerId"));
			double use = d(q, "yue");
			check(use > 0 && use <= d(c, "amount"), "余额不足");
			check(use <= d(o, "payAmount"), "超过待付金额");
			record(c, 0, "支付订单" + s(o, "orderId"), -use);
			o.addProperty("yueAmount", d(o, "yueAmount") + use);
			o.addProperty("payAmount", Math.round((d(o, "payAmount") - use) * 100) / 100.0);
			if (d(o, "payAmount") <= 0) o.addProperty("payStatus", 1);
			return ok(order(o));
		});
		on("Product/TimeAmountPay", q -> {
			JsonObject c = cust(i(q, "customerId"));
			JsonObject d = byId("devices", "deviceId", i(q, "deviceId"));
			check(d != null && i(d, "customerId") == i(c, "customerId"), "设备不存在");
			int year = i(q, "year");
			check(year >= 1, "续费年限必须大于0");
			double cost = d(d, "price") * year;
			check(d(c, "amount") >= cost, "余额不足");
			record(c, 0, "设备续费：" + s(d, "name"), -cost);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Math.max(now(), d.get("lastMs").getAsLong()));
			cal.add(Calendar.YEAR, year);
			d.addProperty("lastMs", cal.getTimeInMillis());
			return ok("续费成功");
		});
		on("Product/GetwxpayPrepay", q -> {
			JsonObject c = cust(i(q, "customerId"));
			int type = i(q, "type");
			double total;
			if (type == 0) {
				JsonObject o = byId("orders", "orderId", i(q, "orderId"));
				check(o != null && i(o, "customerId") == i(c, "customerId") && i(o, "payStatus") == 0, "订单不存在或已支付");
				total = d(o, "payAmount");
			} else if (type == 1) {
				JsonObject d = byId("devices", "deviceId", i(q, "deviceId"));
				check(d != null && i(d, "customerId") == i(c, "customerId"), "设备不存在");
				check(i(q, "year") >= 1, "续费年限必须大于0");
				total = d(d, "price") * i(q, "year");
			} else {
				check(type == 2, "支付类型错误");
				total = d(q, "amount");
			}
			check(total > 0, "支付金额必须大于0");
			JsonObject w = new JsonObject();
			w.add("appId", seed.get("wxAppId"));
			w.add("partnerId", seed.get("wxPartnerId"));
			// In this stub the prepay id is built locally from the id counter and a random number,
			// and no order is placed with WeChat Pay. A real prepay id is issued by WeChat Pay's
			// unified-order call, so this id cannot start an actual payment.
			w.addProperty("prepayId", "wx" + (++ids) + Long.toHexString(random.nextLong()));
			w.addProperty("packageValue", "Sign=WXPay");
			w.addProperty("nonceStr", Long.toHexString(random.nextLong()));
			w.addProperty("timeStamp", String.valueOf(now() / 1000));
			// In this stub the sign is the uppercase MD5 of the six fields in key order, with no
			// merchant key appended. WeChat Pay's MD5 signing appends "&key=" and the merchant API
			// key before hashing, so this value differs from a sign WeChat Pay would produce.
			w.addProperty("sign", md5("appid=" + s(w, "appId") + "&noncestr=" + s(w, "nonceStr") + "&package=Sign=WXPay&partnerid="
					+ s(w, "partnerId") + "&prepayid=" + s(w, "prepayId") + "&timestamp=" + s(w, "timeStamp")));
			JsonObject p = pick(q, "type", "customerId", "orderId", "deviceId", "year");
			p.addProperty("total", total);
			p.add("prepayId", w.get("prepayId"));
			p.addProperty("paid", false);
			insert("prepays", null, p);
			return ok(w);
		});
	}
}
