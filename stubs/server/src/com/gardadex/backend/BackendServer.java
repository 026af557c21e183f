// Stand-in: the backend replacement server for the app's own backend, which can't be had (see README).
package com.gardadex.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backend replacement server: a stand-in, on loopback, for the ChinaExpress app's own backend, which
 * can't be had. Written from this app's requests and the JSON fields it reads. It keeps users, tokens,
 * addresses, orders, cards and read-marks in memory, filled at start from seed.json (stubs/server/data),
 * answers the /Api/ paths (see Api), serves every image it hands out as a placeholder PNG, an uploaded
 * avatar as sent, a pay page that leaves the order unpaid, and the update file.
 *
 * Start: BackendServer.start() returns the base URL and sets the system property "chinaexpress.api"
 * (the app's base-address setting). One server per JVM, shared by all class loaders (Robolectric
 * sandboxes): its handle lives in System.getProperties(). Standalone: main([port]).
 */
public class BackendServer {

	public static final String PROPERTY = "chinaexpress.api";
	private static final String HANDLE = "chinaexpress.backend.handle";

	private final Api api;
	private final String url;

	private BackendServer(int port) throws Exception {
		ClassLoader loader = BackendServer.class.getClassLoader();
		InputStream key = loader.getResourceAsStream("card_key.pem");
		api = new Api(loader.getResourceAsStream("seed.json"), new String(readAll(key), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					serve(exchange);
				} catch (Throwable t) {
					t.printStackTrace();
					try {
						send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
					} catch (Exception ignored) {
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-server");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.out.println("[backend] replacement server listening on " + url);
	}

	/**
	 * Starts the server once per JVM and returns its base URL. The port is the one in the system property
	 * "chinaexpress.api" when that is set, else a free one, which is then written to that property.
	 */
	public static String start() {
		Properties props = System.getProperties();
		synchronized (props) {
			if (props.get(HANDLE) == null) {
				int port = 0;
				String set = System.getProperty(PROPERTY);
				if (set != null)
					port = URI.create(set).getPort();
				final BackendServer server;
				try {
					server = new BackendServer(port);
				} catch (Exception e) {
					throw new IllegalStateException("backend replacement server did not start", e);
				}
				// JDK types only, so a class loader other than this one can call it
				props.put(HANDLE, new BiFunction<String, String, String>() {
					public String apply(String op, String arg) {
						return server.hook(op, arg);
					}
				});
				System.setProperty(PROPERTY, server.url);
			}
			return call("url", null);
		}
	}

	/** The SMS code last sent to a mobile number (register, reset password, card activation). */
	public static String lastSmsCode(String mobile) {
		return call("sms", mobile);
	}

	/** Marks an order paid, as the payment service would (the pay page never does). */
	public static boolean markPaid(String orderSn) {
		return Boolean.parseBoolean(call("paid", orderSn));
	}


	/** Publishes a newer app version (checkVersion then offers it). */
	public static void setLatestVersion(String version) {
		call("latest", version);
	}

	/** Stops a version (checkVersion then reports it unusable or forces the update). */
	public static void retireVersion(String version) {
		call("retire", version);
	}

	/** Puts a stopped version back in service. */
	public static void restoreVersion(String version) {
		call("restore", version);
	}

	@SuppressWarnings("unchecked")
	private static String call(String op, String arg) {
		Object handle = System.getProperties().get(HANDLE);
		if (handle == null)
			throw new IllegalStateException("BackendServer.start() first");
		return ((BiFunction<String, String, String>) handle).apply(op, arg);
	}

	private String hook(String op, String arg) {
		if (op.equals("url")) return url;
		if (op.equals("sms")) return api.lastSmsCode(arg);
		if (op.equals("paid")) return String.valueOf(api.markPaid(arg));
		if (op.equals("latest")) api.setLatestVersion(arg);
		if (op.equals("retire")) api.retireVersion(arg);
		if (op.equals("restore")) api.restoreVersion(arg);
		return null;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			System.setProperty(PROPERTY, "http://127.0.0.1:" + args[0]);
		start();
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		String base = host == null ? url : "http://" + host;
		Map<String, String> params = params(exchange);
		if (path.startsWith("/Api/")) {
			JsonObject answer = api.call(path, params, base);
			System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " -> "
					+ (answer == null ? "404" : answer.has("code") ? "code " + answer.get("code").getAsString() : "ok"));
			if (answer == null)
				send(exchange, 404, "application/json", "{\"result\":0,\"code\":\"404\",\"errorMsg\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/img/")) {
			byte[] uploaded = api.upload(path);
			if (uploaded != null)
				send(exchange, 200, "image/jpeg", uploaded);
			else
				send(exchange, 200, "image/png", placeholderPng(path));
		} else if (path.startsWith("/Download/")) {
			send(exchange, 200, "application/vnd.android.package-archive", updateFile(path));
		} else {
			String page = null;
			if (path.equals("/Pay/pay.html"))
				page = api.payPage(params.get("orderSn"));
			else if (path.equals("/Goods/detail.html"))
				page = api.goodsPage(params.get("goodsID"));
			else if (path.equals("/Message/view.html"))
				page = api.messagePage(params.get("messageID"));
			if (page == null)
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>"
						+ page + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query and body parameters: url-encoded form or multipart form; the last value of a name wins. */
	private static Map<String, String> params(HttpExchange exchange) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		decodeForm(exchange.getRequestURI().getRawQuery(), p);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
				int split = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
				if (split < 0 || name < 0 || name > split)
					continue;
				String value = part.substring(split + 4).replaceAll("\r\n$", "");
				p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
						new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		} else {
			decodeForm(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void decodeForm(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- generated files

	/** A 48x48 PNG of one solid colour picked from the path, so different images can be told apart. */
	static byte[] placeholderPng(String path) throws Exception {
		int size = 48, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buffer = new byte[raw.length];
		byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
		deflater.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", idat);
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** The update file: a small archive naming the version (the real package can't be had). */
	private static byte[] updateFile(String path) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("VERSION.txt"));
		zip.write(path.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
