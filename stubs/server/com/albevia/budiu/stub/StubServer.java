// Stand-in for the app's server (not the vendor's code): see the class comment below.
package com.albevia.budiu.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in (not the vendor's code) for the Budiu app's server, on 127.0.0.1.
 * <ul>
 * <li>GET /user/KEY, /safety/KEY, /health/KEY, /jifen/KEY: the API keys APIFactory maps; each checks
 * _sign and answers {error_code, data, error_msg} (StubApi does the work).</li>
 * <li>GET /m/questions (FAQ), / (store), /user/guide (guide), /jifen/jifen_item_list (points, signed),
 * /ad/ID (the launch ad's page): plain HTML pages from the seed and the state.</li>
 * <li>GET of any file it holds (/files/..., images it draws, uploads); PUT or POST of a body to a path
 * stores it there.</li>
 * </ul>
 * The app reaches it through the setting ServerUrl.PROPERTY ("budiu.server"): see pointApp().
 */
public class StubServer {

	/** The key libbudiu (src/main/jni/budiu.c) appends to the sorted parameters before MD5. */
	static final String SIGN_KEY = "budiu-app-2015-sign";
	/** The seed, relative to the project directory unless -Dbudiu.seed names another file. */
	public static final String SEED = "stubs/server/seed.json";

	private final HttpServer http;
	private final ExecutorService pool;
	private final StubApi api;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private StubServer(int port, JsonObject seed) throws IOException {
		api = new StubApi(seed, files);
		files.put("/files/" + seed.getAsJsonObject("version").get("file").getAsString(),
				apk(seed.getAsJsonObject("version").get("version").getAsString()));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "budiu-stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		http.start();
	}

	/** Starts on port (0: a free one) with the seed file of budiu.seed or SEED. */
	public static StubServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("budiu.seed", SEED)));
	}

	public static StubServer start(int port, File seed) throws IOException {
		Reader r = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8);
		try {
			return new StubServer(port, JsonParser.parseReader(r).getAsJsonObject());
		} finally {
			r.close();
		}
	}

	/** "http://127.0.0.1:PORT". */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Sets the app's setting (system property budiu.server) to this server. */
	public StubServer pointApp() {
		System.setProperty("budiu.server", baseUrl());
		return this;
	}

	/** What bind_pusher stored for the user of phone and the device mac ("user_id/channel_id"), or null. */
	public String pusher(String phone, String mac) {
		synchronized (api) {
			for (StubApi.User u : api.users.values()) {
				if (u.pid.equals(phone)) {
					return u.pushers.get(mac);
				}
			}
		}
		return null;
	}

	/** Stops it, and clears the setting if it names this server. */
	public void stop() {
		if (baseUrl().equals(System.getProperty("budiu.server"))) {
			System.clearProperty("budiu.server");
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs the server until the process ends: port from args[0] or -Dbudiu.port, else 8080. */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("budiu.port", "8080"));
		StubServer s = start(port);
		System.out.println("[budiu stand-in] serving at " + s.baseUrl()
				+ "  (point the app at it with -Dbudiu.server=" + s.baseUrl() + ")");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------------- requests

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if ("PUT".equals(method) || "POST".equals(method)) {
			files.put(path, read(ex.getRequestBody()));
			JsonObject o = new JsonObject();
			o.addProperty("url", path);
			send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> p = query(ex.getRequestURI().getRawQuery());
		String base = "http://" + (ex.getRequestHeaders().getFirst("Host") == null
				? "127.0.0.1:" + http.getAddress().getPort() : ex.getRequestHeaders().getFirst("Host"));
		String[] parts = path.split("/");
		if ("/m/questions".equals(path)) {
			html(ex, 200, "常见问题", faq());
		} else if ("/".equals(path) || path.startsWith("/store/")) {
			html(ex, 200, "布丢商城", store(path));
		} else if ("/user/guide".equals(path)) {
			html(ex, 200, "使用说明", list(api.seed.getAsJsonArray("guide"), "ol"));
		} else if ("/jifen/jifen_item_list".equals(path)) {
			boolean signed = signed(p);
			html(ex, signed ? 200 : 403, "我的积分", signed ? points(p.get("uid")) : "<p>签名错误</p>");
		} else if (parts.length == 3 && "ad".equals(parts[1])) {
			html(ex, 200, "活动", ad(parts[2]));
		} else if (parts.length == 3 && parts[1].matches("user|safety|health|jifen")) {
			apiCall(ex, parts[1], parts[2], p, base);
		} else {
			byte[] body = file(path);
			if (body == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no such file " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, type(path), body);
			}
		}
	}

	private void apiCall(HttpExchange ex, String domain, String key, Map<String, String> p, String base) throws IOException {
		JsonObject reply = new JsonObject();
		try {
			if (!signed(p)) {
				throw new StubApi.Fail("1002", "签名错误");
			}
			JsonElement data = api.answer(domain, key, p, base);
			if (data == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no API " + domain + "/" + key).getBytes(StandardCharsets.UTF_8));
				return;
			}
			reply.addProperty("error_code", "0");
			reply.add("data", data);
			reply.addProperty("error_msg", "");
		} catch (StubApi.Fail f) {
			reply.addProperty("error_code", f.code);
			reply.addProperty("data", "");
			reply.addProperty("error_msg", f.getMessage());
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** _sign must be MD5(sorted "k=v&k=v" of the other parameters + "&key=" + SIGN_KEY), as libbudiu makes it. */
	static boolean signed(Map<String, String> p) {
		String sign = p.get("_sign");
		if (sign == null) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (!"_sign".equals(e.getKey())) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return sign.equals(StubApi.md5(sb + "&key=" + SIGN_KEY));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> p = new TreeMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				if (!kv.isEmpty()) {
					int eq = kv.indexOf('=');
					p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
				}
			}
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			return s;
		}
	}

	// ---------------------------------------------------------------------- files

	/** A file it holds: an upload, the update package, or an image the state names (drawn on first use). */
	private byte[] file(String path) {
		byte[] body = files.get(path);
		if (body == null) {
			String spec;
			synchronized (api) {
				spec = api.images.get(path);
			}
			if (spec != null) {
				String[] a = spec.split("[@x]");
				int w = a.length == 3 ? Integer.parseInt(a[1]) : 120, h = a.length == 3 ? Integer.parseInt(a[2]) : 120;
				body = png(Integer.parseInt(a[0].substring(1), 16), w, h);
				files.put(path, body);
			}
		}
		return body;
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** A PNG of one colour. */
	static byte[] png(int rgb, int w, int h) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9));
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
					(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}

	/** The update package offered by budiu_version: a zip naming the version. */
	private static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("VERSION"));
		zip.write(("Budiu " + version + " (stand-in update package)\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------------- pages

	private String faq() {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : api.seed.getAsJsonArray("faq")) {
			JsonObject o = e.getAsJsonObject();
			sb.append("<h3>").append(esc(o.get("q").getAsString())).append("</h3><p>")
					.append(esc(o.get("a").getAsString())).append("</p>");
		}
		return sb.toString();
	}

	private String store(String path) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (JsonElement e : api.seed.getAsJsonArray("store")) {
			JsonObject o = e.getAsJsonObject();
			if ("/".equals(path)) {
				sb.append("<p><a href=\"/store/").append(i).append("\">").append(esc(o.get("name").getAsString()))
						.append("</a> ￥").append(esc(o.get("price").getAsString())).append("</p>");
			} else if (path.equals("/store/" + i)) {
				sb.append("<h3>").append(esc(o.get("name").getAsString())).append("</h3><p>￥")
						.append(esc(o.get("price").getAsString())).append("</p><p>")
						.append(esc(o.get("text").getAsString())).append("</p><p><a href=\"/\">返回商城</a></p>");
			}
			i++;
		}
		return sb.length() == 0 ? "<p>没有这件商品</p>" : sb.toString();
	}

	private String ad(String id) {
		for (JsonElement e : api.seed.getAsJsonArray("ads")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("id").getAsString().equals(id)) {
				return "<h3>" + esc(o.get("title").getAsString()) + "</h3><p>" + esc(o.get("text").getAsString()) + "</p>";
			}
		}
		return "<p>活动已结束</p>";
	}

	private String points(String uid) {
		StringBuilder sb = new StringBuilder();
		synchronized (api) {
			StubApi.User u = api.users.get(uid);
			if (u == null) {
				return "<p>用户不存在</p>";
			}
			int total = 0;
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			for (String[] j : u.jifen) {
				total += Integer.parseInt(j[2]);
				sb.append("<tr><td>").append(f.format(new Date(Long.parseLong(j[3]) * 1000))).append("</td><td>")
						.append(esc(j[1])).append("</td><td>+").append(j[2]).append("</td></tr>");
			}
			return "<p>当前积分：" + total + "</p><table>" + sb + "</table>";
		}
	}

	private static String list(com.google.gson.JsonArray items, String tag) {
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		for (JsonElement e : items) {
			sb.append("<li>").append(esc(e.getAsString())).append("</li>");
		}
		return sb.append("</").append(tag).append(">").toString();
	}

	private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
		send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
