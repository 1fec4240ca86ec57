/*
 * Stand-in for the app's backend hosts (index.php API, avatar upload, update apk, images): a JDK
 * HttpServer on 127.0.0.1 in front of Backend, plus the merchant's side the app lacks.
 */
package com.pelredex.yun.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Paths: any path ending in /apk/index.php (routed on action), /upload/photo (avatar),
 * /upload/product (barcode lookup), /download/app.apk, /img/NAME, /merchant/order?orderId=&state=.
 */
public class StandInServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final int port;
	private HttpServer http;
	private Backend backend;
	private String baseUrl;
	private byte[] apk;
	private final Map<String, String> once = new HashMap<String, String>();

	private static StandInServer shared;

	/** The one server of this run, shared by the device and the tests, with the app's settings pointed at it. */
	public static synchronized StandInServer shared() {
		if (shared == null) {
			try {
				shared = new StandInServer();
				shared.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			shared.applySettings();
		}
		return shared;
	}

	/** On a free port. */
	public StandInServer() {
		this(0);
	}

	public StandInServer(int port) {
		this.port = port;
	}

	/** Binds 127.0.0.1, loads the seed and returns the base URL, e.g. http://127.0.0.1:PORT. */
	public synchronized String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		backend = new Backend(baseUrl);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("update from " + baseUrl).getBytes(StandardCharsets.UTF_8));
		}
		apk = out.toByteArray();
		http.createContext("/", this::serve);
		http.start();
		return baseUrl;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** Back to the seed data, for a test that wants a fresh backend. */
	public synchronized void reset() {
		backend = new Backend(baseUrl);
		once.clear();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/** The app's address settings for this server, under the names the app reads. */
	public Properties settings() {
		Properties s = new Properties();
		s.setProperty("yun.baseRequestUrl", baseUrl + "/apk/index.php");
		s.setProperty("yun.updatePhotoUrl", baseUrl + "/upload/photo");
		s.setProperty("yun.uploadProductUrl", baseUrl + "/upload/product");
		s.setProperty("yun.upgradeUrl", baseUrl + "/download/app.apk");
		return s;
	}

	/** Sets {@link #settings()} as system properties. */
	public void applySettings() {
		System.getProperties().putAll(settings());
	}

	/** The code last sent "by SMS" to phone and not used yet, or null. */
	public String lastAuthCode(String phone) {
		return backend.lastAuthCode(phone);
	}

	/** The id of the order that the app shows under orderNo, or 0. */
	public int orderId(String orderNo) {
		return backend.orderId(orderNo);
	}

	/** The merchant moves an order (history entry and push message as for the user's own moves). */
	public boolean setOrderState(int orderId, int state) {
		return backend.setOrderState(orderId, state);
	}

	/** The next index.php request for action gets body as its whole reply, e.g. "" as on a server error. */
	public synchronized void replyOnce(String action, String body) {
		once.put(action, body);
	}

	/** Feedback, corrections (photo bytes under "photo") and device reports, each its request fields. */
	public List<Map<String, Object>> log() {
		return backend.log;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			read(ex, p, files);
			byte[] avatar = path.matches("/img/avatar/\\d+\\.jpg") ? backend.avatars.get(Integer.valueOf(path.replaceAll("\\D", ""))) : null;
			String body;
			synchronized (this) {
				body = path.endsWith("/apk/index.php") ? once.remove(Backend.s(p, "action")) : null;
			}
			if (body != null) {
				send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/apk/index.php")) {
				json(ex, backend.handle(Backend.s(p, "action"), p, files));
			} else if (path.equals("/upload/photo")) {
				json(ex, backend.avatar(p, files));
			} else if (path.equals("/upload/product")) {
				json(ex, backend.handle("getProductInfo", p, files));
			} else if (path.equals("/merchant/order")) {
				boolean moved = setOrderState(Backend.i(p, "orderId", 0), Backend.i(p, "state", 0));
				json(ex, Backend.reply(moved ? 1 : 0, moved ? "订单状态已更新" : "订单不存在或状态无效"));
			} else if (path.equals("/download/app.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (avatar != null) {
				send(ex, 200, "image/jpeg", avatar);
			} else {
				InputStream in = path.matches("/img/\\w+\\.png") ? StandInServer.class.getResourceAsStream("/server" + path) : null;
				if (in == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/png", in.readAllBytes());
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, Backend.reply(0, "服务器错误: " + e));
		} finally {
			ex.close();
		}
	}

	/** The query, then the body: urlencoded form or multipart/form-data (fields and file parts). */
	private static void read(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!type.toLowerCase().startsWith("multipart/") || !boundary.find()) {
			form(new String(body, StandardCharsets.UTF_8), p);
			return;
		}
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (name.find()) {
				String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) {
					files.put(name.group(1), bytes);
				} else {
					p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
