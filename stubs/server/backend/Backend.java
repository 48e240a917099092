// Back-end stand-in (the real back-end commands umbrella stands, so it is not rebuilt here): one plain Java
// program on the JDK's HTTP server with in-memory state. It answers only the URLs the app calls, in the
// shapes the app parses, from what earlier requests stored. Every other path is the image store that
// stands in for OSS: PUT stores an object, GET serves it. Tests start it in-process; `main` runs it alone.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
	/** One URL of the app: takes the request's parameters, returns a JSONObject, a String or image bytes. */
	public interface Route {
		Object handle(Map<String, String> p) throws Exception;
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
	private int lastId;
	private HttpServer http;

	public Backend() {
		UserRoutes.register(this);
		WalletRoutes.register(this);
		DeviceRoutes.register(this);
		AdRoutes.register(this);
		RedBagRoutes.register(this);
		ActionRoutes.register(this);
	}

	/** Serves `name` (the last part of the URL, e.g. "LoginFromApp.action"). */
	public void on(String name, Route route) {
		routes.put(name, route);
	}

	/** The route serving `name`. */
	public Route route(String name) {
		return routes.get(name);
	}

	/** The rows of a table, created empty on first use. */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** Adds a row with a new "id" to a table. */
	public synchronized JSONObject insert(String table, JSONObject row) throws Exception {
		row.put("id", ++lastId);
		table(table).add(row);
		return row;
	}

	/** The first row of a table whose field equals value (compared as text), or null. */
	public synchronized JSONObject find(String table, String field, Object value) {
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.opt(field) == null ? null : String.valueOf(row.opt(field)))) {
				return row;
			}
		}
		return null;
	}

	/** The rows of a table whose field equals value (compared as text). */
	public synchronized List<JSONObject> where(String table, String field, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(String.valueOf(row.opt(field)))) {
				out.add(row);
			}
		}
		return out;
	}

	public static Backend start(int port) throws Exception {
		final Backend b = new Backend();
		b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.http.setExecutor(Executors.newCachedThreadPool());
		b.http.createContext("/", ex -> b.serve(ex));
		b.http.start();
		return b;
	}

	/** The address the app's `Constant.baseurl` points at. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/aiyusan/";
	}

	/** The address of the image store: a host name, not an IP (the OSS SDK wants a Host header for an IP). */
	public String ossUrl() {
		return "http://localhost:" + http.getAddress().getPort();
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = read(ex.getRequestBody());
			if (!path.endsWith(".action")) {
				serveObject(ex, path, body);
				return;
			}
			Route route = routes.get(path.substring(path.lastIndexOf('/') + 1));
			if (route == null) {
				reply(ex, 404, "text/plain", "no such URL".getBytes("UTF-8"));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(body, "UTF-8"), p);
			Object result;
			synchronized (this) {
				result = route.handle(p);
			}
			if (result instanceof byte[]) {
				reply(ex, 200, "image/png", (byte[]) result);
			} else {
				reply(ex, 200, "application/json; charset=UTF-8", String.valueOf(result).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private synchronized void serveObject(HttpExchange ex, String path, byte[] body) throws Exception {
		if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
			objects.put(path, body);
			ex.getResponseHeaders().add("x-oss-request-id", Integer.toHexString(objects.size()));
			ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
			reply(ex, 200, "text/plain", new byte[0]);
		} else if (objects.containsKey(path)) {
			reply(ex, 200, "application/octet-stream", objects.get(path));
		} else {
			reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static void parse(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("back-end stand-in at " + b.baseUrl());
	}
}
