/*
 * Stand-in for the travel API server at Consts.DOMAN (https://api.sample-travel.example), which can't
 * be had here. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, Gson for JSON) that keeps
 * its data in memory, seeded with cities, products and ads from travel-seed.json, and computes every
 * reply from the request and that data. The app reaches it through GlobalParams' proxy setting: the
 * port it gives is a proxy that opens a TLS tunnel for CONNECT (the API over https, with a key made by
 * the JDK's keytool once per JVM for api.sample-travel.example; trustStore() holds its certificate) and
 * passes plain http requests for images on as they came, refusing the API's paths over plain http.
 * Requests are matched on the path, one at a time under the server's lock, so a test that holds the lock
 * keeps the replies back. SMS is a device it doesn't have: each message is printed on the console and
 * the last one per telephone is kept (lastSms).
 */
package example.travel;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TravelApiServer {

	public static final String HOST = "api.sample-travel.example", ORIGIN = "http://" + HOST;
	/** The stand-in's own throwaway key and the trust store that holds its certificate. */
	static final String KEYS_PROPERTY = "example.travel.keys";
	public static final String STORE_PASSWORD = "stand-in";
	static final String OK = "10000", NO_RIGHT = "10003", ACCOUNT_TAKEN = "10006", FAILED = "10001",
			UNKNOWN_ACCOUNT = "20001", WRONG_PASSWORD = "2002";
	static final long PAY_WINDOW_SECONDS = 30 * 60;
	static final String[] MEN_TYPES = { null, "成人", "儿童" };
	static final String[] CARD_TYPES = { null, "身份证", "护照", "港澳通行证", "台湾通行证" };
	static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	static class Seed {
		List<Map<String, String>> cities;
		List<Map<String, String>> ads;
		List<Product> products;
	}

	static class Product {
		String plan_id, title, sale_type, type, status, day_qty, night_qty, image, traffic, from_city, region, star, leftover;
		int can_sell;
		long estimate, start_time, end_time, create_time;
		double market_price, sale_price, adult_price, child_price, single_room_price;
		List<String[]> feature;
		Route[] route;
		String[][] notice, include, uninclude, sign;
		String host_name, host_image, host_description;
	}

	static class Route {
		int day;
		long dates;
		String visit, transport_type, meal_type, room_type, description;
	}

	static class User {
		int member_id;
		String account, password, name = "", gender_code = "", email = "", birth_day = "", telephone, avatar;
	}

	static class Passenger {
		String passenger_id, owner, name, men_type, identifiy_type, identifiy_number, telephone;
	}

	static class Order {
		String order_id, owner, plan_id, tip;
		List<Passenger> passengers;
		double total_price, paid_price;
		long order_time;
		boolean need_confirm;
	}

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final long startSeconds = System.currentTimeMillis() / 1000;
	private final Seed seed;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String[]> resets = new HashMap<String, String[]>();
	private final Map<String, String> sms = new HashMap<String, String>();
	private final Map<String, Passenger> passengers = new LinkedHashMap<String, Passenger>();
	private final Map<String, List<Map<String, Object>>> comments = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private int nextId = 1;
	private final HttpServer server;
	private final ServerSocket front;
	private final SSLSocketFactory tls;

	private TravelApiServer() throws IOException {
		seed = gson.fromJson(new InputStreamReader(TravelApiServer.class.getResourceAsStream("/travel-seed.json"),
				StandardCharsets.UTF_8), Seed.class);
		for (Map<String, String> ad : seed.ads) {
			ad.put("ad_image", image(ad.get("ad_image")));
		}
		for (Product p : seed.products) {
			p.estimate += startSeconds;
			p.start_time += startSeconds;
			p.end_time += startSeconds;
			p.create_time += startSeconds;
			p.image = image(p.image);
			p.host_image = image(p.host_image);
			for (int i = 0; i < p.route.length; i++) {
				p.route[i].day = i + 1;
				p.route[i].dates = p.start_time + i * 86400L;
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		front = new ServerSocket(0, 50, server.getAddress().getAddress());
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys())) {
				keys.load(in, STORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, STORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The key pair for HOST, made once per JVM with keytool, and beside it trust.p12 with its certificate. */
	private static synchronized String keys() throws Exception {
		String path = System.getProperty(KEYS_PROPERTY);
		if (path == null) {
			Path dir = Files.createTempDirectory("travel-api");
			path = dir.resolve("keys.p12").toString();
			// removed when the JVM ends, files before their folder
			dir.toFile().deleteOnExit();
			dir.resolve("keys.p12").toFile().deleteOnExit();
			dir.resolve("trust.p12").toFile().deleteOnExit();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
					"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", path,
					"-storepass", STORE_PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12"), trust = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(path)) {
				keys.load(in, STORE_PASSWORD.toCharArray());
			}
			trust.load(null, null);
			trust.setCertificateEntry("api", keys.getCertificate("api"));
			try (OutputStream out = new FileOutputStream(dir.resolve("trust.p12").toString())) {
				trust.store(out, STORE_PASSWORD.toCharArray());
			}
			System.setProperty(KEYS_PROPERTY, path);
		}
		return path;
	}

	/** A PKCS12 trust store (password STORE_PASSWORD) that holds the certificate the API answers with. */
	public static String trustStore() throws Exception {
		return Paths.get(keys()).resolveSibling("trust.p12").toString();
	}

	/** Starts a server on 127.0.0.1 at a free port. */
	public static TravelApiServer start() throws IOException {
		TravelApiServer s = new TravelApiServer();
		s.server.start();
		Thread accept = new Thread(s::acceptProxied, "travel-api proxy");
		accept.setDaemon(true);
		accept.start();
		return s;
	}

	/** The proxy's port. */
	public int port() {
		return front.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void acceptProxied() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				new Thread(() -> proxy(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** CONNECT: a TLS tunnel to the HTTP server; an image request goes to it as it came. */
	private void proxy(Socket accepted) {
		try (Socket client = accepted; Socket api = new Socket(server.getAddress().getAddress(), server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			String line = readLine(in);
			Socket from = client;
			if (line.startsWith("CONNECT ")) {
				while (!readLine(in).isEmpty()) {
					// the rest of the CONNECT request's head
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				SSLSocket tunnel = (SSLSocket) tls.createSocket(client, HOST, client.getPort(), true);
				tunnel.setUseClientMode(false);
				from = tunnel;
			} else if (!line.contains(" " + ORIGIN + "/img/")) {
				// The API answers over https only; plain http serves the images.
				client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nConnection: close\r\nContent-Length: 0\r\n\r\n"
						.getBytes(StandardCharsets.ISO_8859_1));
				return;
			} else {
				api.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			}
			Socket source = from;
			Thread up = new Thread(() -> {
				try {
					source.getInputStream().transferTo(api.getOutputStream());
				} catch (IOException e) {
					// the connection ended
				}
			});
			up.start();
			api.getInputStream().transferTo(from.getOutputStream());
			from.close();
		} catch (IOException e) {
			// the connection ended
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/** The last SMS "sent" to this telephone, or null. */
	public synchronized String lastSms(String telephone) {
		return sms.get(telephone);
	}

	private static String image(String name) {
		return ORIGIN + "/img/" + name + ".png";
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", png(path));
			return;
		}
		Map<String, String> in = params(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			in.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		Object[] reply;
		try {
			reply = route(path, in);
		} catch (RuntimeException e) {
			reply = fail(FAILED, "请求有误：" + e.getMessage());
		}
		if (reply == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("error_code", reply[0]);
		body.put("error", reply[1]);
		body.put("data", reply[2]);
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// No kept-alive connections, which the server would close while a client still holds them.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static Object[] ok(Object data) {
		return new Object[] { OK, "", data };
	}

	private static Object[] fail(String code, String error) {
		return new Object[] { code, error, null };
	}

	private Object[] route(String path, Map<String, String> in) {
		switch (path) {
		case "/user/register": return register(in);
		case "/user/login": return login(in);
		case "/user/sendResetPasswordMessage": return sendResetCode(in.get("telephone"));
		case "/user/resetPassword": return resetPassword(in);
		case "/product/cityList": return ok(seed.cities);
		case "/product/advertisementList": return ok(seed.ads);
		case "/product/homeList": return homeList(in);
		case "/product/regionList": return regionList(in);
		case "/product/search": return search(in);
		case "/product/detail": return detail(in.get("plan_id"));
		case "/product/comments": return ok(commentsOf(in.get("plan_id")));
		default: break;
		}
		User user = users.get(sessions.get(in.get("session_id")));
		if (user == null) {
			return path.startsWith("/user/") || path.startsWith("/passenger/") || path.startsWith("/order/")
					|| path.equals("/product/addComment") ? fail(NO_RIGHT, "请先登录") : null;
		}
		switch (path) {
		case "/user/profile": return ok(profile(user));
		case "/user/changeProfile": return changeProfile(user, in);
		case "/passenger/list": return ok(passengerList(user));
		case "/passenger/create": return savePassenger(user, new Passenger(), in);
		case "/passenger/update": return updatePassenger(user, in);
		case "/passenger/delete": return deletePassenger(user, in.get("passenger_id"));
		case "/product/addComment": return addComment(user, in);
		case "/order/create": return createOrder(user, in);
		case "/order/list": return orderList(user, in);
		case "/order/detail": return orderDetail(user, in.get("order_id"));
		case "/order/appPay": return appPay(user, in.get("order_id"));
		default: return null;
		}
	}

	// ---- accounts

	private Object[] register(Map<String, String> in) {
		String account = in.get("account");
		if (users.containsKey(account)) {
			return fail(ACCOUNT_TAKEN, "该手机号已注册");
		}
		User u = new User();
		u.member_id = nextId++;
		u.account = account;
		u.telephone = account;
		u.password = in.get("password");
		u.avatar = image("avatar");
		users.put(account, u);
		return ok(userLogin(u));
	}

	private Object[] login(Map<String, String> in) {
		User u = users.get(in.get("account"));
		if (u == null) {
			return fail(UNKNOWN_ACCOUNT, "用户不存在");
		}
		if (!u.password.equals(in.get("password"))) {
			return fail(WRONG_PASSWORD, "密码错误");
		}
		return ok(userLogin(u));
	}

	private Map<String, Object> userLogin(User u) {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, u.account);
		Map<String, Object> m = profile(u);
		m.put("session_id", session);
		m.put("gender_code", u.gender_code);
		return m;
	}

	private static Map<String, Object> profile(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("member_id", u.member_id);
		m.put("name", u.name);
		m.put("avatar", u.avatar);
		m.put("gender", "1".equals(u.gender_code) ? "男" : "2".equals(u.gender_code) ? "女" : "");
		m.put("email", u.email);
		m.put("birth_day", u.birth_day);
		m.put("telephone", u.telephone);
		return m;
	}

	private Object[] changeProfile(User u, Map<String, String> in) {
		String email = in.get("email");
		if (email != null && !email.isEmpty() && !EMAIL.matcher(email).matches()) {
			return fail(FAILED, "邮箱格式不正确");
		}
		u.name = in.getOrDefault("name", u.name);
		u.gender_code = in.getOrDefault("gender", u.gender_code);
		u.birth_day = in.getOrDefault("birth_day", u.birth_day);
		u.email = email == null ? u.email : email;
		return ok(null);
	}

	private String sixDigits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private void sendSms(String telephone, String text) {
		System.out.println("[SMS to " + telephone + "] " + text);
		sms.put(telephone, text);
	}

	private User userByTelephone(String telephone) {
		for (User u : users.values()) {
			if (u.telephone.equals(telephone)) {
				return u;
			}
		}
		return null;
	}

	private Object[] sendResetCode(String telephone) {
		User u = userByTelephone(telephone);
		if (u == null) {
			return fail(UNKNOWN_ACCOUNT, "该手机号未注册");
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		String code = sixDigits();
		resets.put(session, new String[] { u.account, code });
		sendSms(telephone, "您的验证码是" + code + "，用于重置密码。");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("session_id", session);
		return ok(data);
	}

	private Object[] resetPassword(Map<String, String> in) {
		String[] reset = resets.get(in.get("session_id"));
		if (reset == null || !reset[1].equals(in.get("code"))) {
			return fail(FAILED, "验证码错误");
		}
		resets.remove(in.get("session_id"));
		User u = users.get(reset[0]);
		u.password = sixDigits();
		sendSms(u.telephone, "您的新密码是" + u.password + "，请登录后妥善保管。");
		return ok(null);
	}

	// ---- frequent passengers

	private static Map<String, Object> passengerOut(Passenger p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("passenger_id", p.passenger_id);
		m.put("name", p.name);
		m.put("men_type", label(MEN_TYPES, p.men_type));
		m.put("identifiy_type", label(CARD_TYPES, p.identifiy_type));
		m.put("identifiy_number", p.identifiy_number);
		m.put("telephone", p.telephone);
		return m;
	}

	private static String label(String[] labels, String code) {
		try {
			return labels[Integer.parseInt(code)];
		} catch (RuntimeException e) {
			return code;
		}
	}

	private List<Map<String, Object>> passengerList(User u) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Passenger p : passengers.values()) {
			if (p.owner.equals(u.account)) {
				list.add(passengerOut(p));
			}
		}
		return list;
	}

	private Passenger passengerOf(User u, String id) {
		Passenger p = passengers.get(id);
		return p != null && p.owner.equals(u.account) ? p : null;
	}

	private Object[] savePassenger(User u, Passenger p, Map<String, String> in) {
		String name = in.get("name");
		if (name == null || name.isEmpty()) {
			return fail(FAILED, "姓名不能为空");
		}
		p.name = name;
		p.men_type = in.get("men_type");
		p.identifiy_type = in.get("identifiy_type");
		p.identifiy_number = in.get("identifiy_number");
		p.telephone = in.get("telephone");
		if (p.passenger_id == null) {
			p.passenger_id = String.valueOf(nextId++);
			p.owner = u.account;
			passengers.put(p.passenger_id, p);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("passenger_id", p.passenger_id);
		return ok(data);
	}

	private Object[] updatePassenger(User u, Map<String, String> in) {
		Passenger p = passengerOf(u, in.get("passenger_id"));
		return p == null ? fail(FAILED, "旅客不存在") : savePassenger(u, p, in);
	}

	private Object[] deletePassenger(User u, String id) {
		if (passengerOf(u, id) == null) {
			return fail(FAILED, "旅客不存在");
		}
		passengers.remove(id);
		return ok(null);
	}

	// ---- products

	private long now() {
		return System.currentTimeMillis() / 1000;
	}

	private boolean onSale(Product p) {
		return p.estimate > now() && !"0".equals(p.leftover);
	}

	private Product product(String planId) {
		for (Product p : seed.products) {
			if (p.plan_id.equals(planId)) {
				return p;
			}
		}
		return null;
	}

	private static String money(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private Object[] homeList(Map<String, String> in) {
		boolean past = String.valueOf(2).equals(in.get("queryType"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Product p : seed.products) {
			if (p.from_city.equals(in.get("city")) && (p.estimate <= now()) == past) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("plan_id", p.plan_id);
				m.put("title", p.title);
				m.put("image", p.image);
				m.put("type", p.type);
				m.put("region", p.region);
				m.put("days", Integer.parseInt(p.day_qty));
				m.put("nights", Integer.parseInt(p.night_qty));
				m.put("market_price", (int) p.market_price);
				m.put("sale_price", (int) p.sale_price);
				m.put("leftover", p.leftover);
				m.put("estimate", p.estimate);
				list.add(m);
			}
		}
		return ok(page(list, in));
	}

	private static <T> List<T> page(List<T> list, Map<String, String> in) {
		int offset = Math.min(list.size(), Integer.parseInt(in.getOrDefault("offset", "0")));
		int limit = Integer.parseInt(in.getOrDefault("limit", "10"));
		return new ArrayList<T>(list.subList(offset, Math.min(list.size(), offset + limit)));
	}

	/** Products matching the search options: keywords in title or region, sale state, month. */
	private List<Product> matching(Map<String, String> in) {
		String keywords = in.get("keywords");
		String type = in.getOrDefault("type", "all");
		int month = Integer.parseInt(in.getOrDefault("month", "0"));
		List<Product> list = new ArrayList<Product>();
		for (Product p : seed.products) {
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(p.start_time * 1000L);
			if ((keywords == null || p.title.contains(keywords) || p.region.contains(keywords))
					&& (type.equals("all") || type.equals("in_sale") == onSale(p))
					&& (month == 0 || start.get(Calendar.MONTH) + 1 == month)) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Product>() {
			@Override
			public int compare(Product a, Product b) {
				return Double.compare(a.sale_price, b.sale_price);
			}
		});
		if ("desc".equals(in.get("price"))) {
			Collections.reverse(list);
		}
		return list;
	}

	private Object[] regionList(Map<String, String> in) {
		Map<String, String> regions = new LinkedHashMap<String, String>();
		for (Product p : matching(in)) {
			regions.putIfAbsent(p.region, p.image);
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String> e : regions.entrySet()) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("keywords", e.getKey());
			m.put("imgurl", e.getValue());
			list.add(m);
		}
		return ok(list);
	}

	private Object[] search(Map<String, String> in) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Product p : matching(in)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("plan_id", p.plan_id);
			m.put("title", p.title);
			m.put("image", p.image);
			m.put("leftover", p.leftover);
			m.put("market_price", money(p.market_price));
			m.put("sale_price", money(p.sale_price));
			m.put("status", onSale(p) ? "销售中" : "已售罄");
			m.put("estimate", p.estimate);
			list.add(m);
		}
		return ok(list);
	}

	private Object[] detail(String planId) {
		Product p = product(planId);
		if (p == null) {
			return fail(FAILED, "产品不存在");
		}
		p.can_sell = onSale(p) ? 1 : 0;
		p.status = onSale(p) ? "销售中" : "已售罄";
		return ok(p);
	}

	private List<Map<String, Object>> commentsOf(String planId) {
		if (!comments.containsKey(planId)) {
			comments.put(planId, new ArrayList<Map<String, Object>>());
		}
		return comments.get(planId);
	}

	private Object[] addComment(User u, Map<String, String> in) {
		String content = in.get("content");
		if (product(in.get("plan_id")) == null) {
			return fail(FAILED, "产品不存在");
		}
		if (content == null || content.isEmpty()) {
			return fail(FAILED, "评论内容不能为空");
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("avatar", u.avatar);
		c.put("name", u.name.isEmpty() ? u.account : u.name);
		c.put("create_time", now());
		c.put("content", content);
		commentsOf(in.get("plan_id")).add(0, c);
		return ok(null);
	}

	// ---- orders

	private Object[] createOrder(User u, Map<String, String> in) {
		Product p = product(in.get("plan_id"));
		if (p == null || !onSale(p)) {
			return fail(FAILED, "产品已停止销售");
		}
		String ids = in.getOrDefault("passenger_ids", "");
		if (ids.isEmpty()) {
			return fail(FAILED, "请选择旅客");
		}
		List<Passenger> chosen = new ArrayList<Passenger>();
		for (String id : new LinkedHashSet<String>(List.of(ids.split(",")))) {
			Passenger passenger = passengerOf(u, id.trim());
			if (passenger == null) {
				return fail(FAILED, "旅客不存在");
			}
			chosen.add(passenger);
		}
		int leftover = Integer.parseInt(p.leftover);
		if (leftover < chosen.size()) {
			return fail(FAILED, "余位不足");
		}
		p.leftover = String.valueOf(leftover - chosen.size());
		Order o = new Order();
		o.order_id = String.valueOf(100000 + nextId++);
		o.owner = u.account;
		o.plan_id = p.plan_id;
		o.order_time = now();
		o.need_confirm = "2".equals(p.sale_type);
		o.tip = o.need_confirm ? "该线路为包团线路，旅行社确认后方可付款，请留意订单状态。" : "";
		o.passengers = new ArrayList<Passenger>();
		for (Passenger c : chosen) {
			Passenger copy = gson.fromJson(gson.toJson(c), Passenger.class);
			o.passengers.add(copy);
			o.total_price += "2".equals(c.men_type) ? p.child_price : p.adult_price;
		}
		orders.put(o.order_id, o);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("order_id", o.order_id);
		data.put("need_confirm", o.need_confirm);
		data.put("tip", o.tip);
		return ok(data);
	}

	private boolean canPay(Order o) {
		return !o.need_confirm && o.paid_price < o.total_price && o.order_time + PAY_WINDOW_SECONDS > now();
	}

	private String status(Order o) {
		return o.need_confirm ? "待确认" : o.paid_price >= o.total_price ? "已付款" : canPay(o) ? "待付款" : "已过期";
	}

	private Order orderOf(User u, String id) {
		Order o = orders.get(id);
		return o != null && o.owner.equals(u.account) ? o : null;
	}

	private Object[] orderList(User u, Map<String, String> in) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Order o : orders.values()) {
			if (o.owner.equals(u.account)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("order_id", o.order_id);
				m.put("title", product(o.plan_id).title);
				m.put("status", status(o));
				m.put("order_time", o.order_time);
				m.put("price", money(o.total_price));
				m.put("can_pay", canPay(o));
				list.add(0, m);
			}
		}
		return ok(page(list, in));
	}

	private Object[] orderDetail(User u, String id) {
		Order o = orderOf(u, id);
		if (o == null) {
			return fail(FAILED, "订单不存在");
		}
		Product p = product(o.plan_id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("order_id", o.order_id);
		m.put("order_time", o.order_time);
		m.put("status", status(o));
		m.put("need_confirm", o.need_confirm);
		m.put("order_tip", o.tip);
		m.put("plan_id", p.plan_id);
		m.put("title", p.title);
		for (Map<String, String> city : seed.cities) {
			if (city.get("city_id").equals(p.from_city)) {
				m.put("from_city", city.get("city_name"));
			}
		}
		m.put("start_time", p.start_time);
		m.put("end_time", p.end_time);
		m.put("total_price", o.total_price);
		m.put("paid_price", o.paid_price);
		m.put("can_pay", canPay(o));
		m.put("expire_time", o.order_time + PAY_WINDOW_SECONDS);
		m.put("route_days", p.route.length);
		m.put("pay_total", o.total_price - o.paid_price);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Passenger c : o.passengers) {
			list.add(passengerOut(c));
		}
		m.put("passengers", list);
		return ok(m);
	}

	private Object[] appPay(User u, String id) {
		Order o = orderOf(u, id);
		if (o == null || !canPay(o)) {
			return fail(FAILED, "该订单当前不能付款");
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("info", "order_id=" + o.order_id + "&subject=" + product(o.plan_id).title + "&total_fee="
				+ money(o.total_price - o.paid_price));
		return ok(data);
	}

	// ---- images: a small plain PNG, one colour per name

	private static byte[] png(String path) throws IOException {
		int color = path.hashCode() & 0x7f7f7f;
		int w = 120, h = 80;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(color >> 16);
				z.write(color >> 8);
				z.write(color);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
