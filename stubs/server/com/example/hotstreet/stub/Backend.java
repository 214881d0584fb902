/*
 * The backend's stand-in for running the app here: the real web service (http://HOST/Service.asmx/NAME and
 * the uploads at /Up.html) cannot be had, so this small server answers every call the app makes, from state
 * kept in memory and seeded from stubs/seed.json (-Dbackend.seed=PATH for another file; its pictures live in
 * the "images" directory beside it). Contract: what the app's callers send and expect.
 *
 * Sign-in is a stand-in: passwords and the session value `u` arrive RSA-encrypted with a key whose private
 * half does not exist here, so they cannot be read. Login accepts any existing account (seeded or registered)
 * whatever the password and answers Err_Normal for an unknown one; every later `u` means the account that
 * logged in last; before any login, the seed's default account.
 *
 * Listens on port 80 of the address that the hosts file (-Djdk.net.hosts.file, default stubs/hosts) gives
 * for partner.app.example. Standalone: main(). Tests: start() (once per JVM, idempotent even when
 * Robolectric loads this class again in another class loader), reset() to reseed, records()/set() for state,
 * offline(true) to drop every request unanswered as a lost network would (reset() brings it back).
 * The running instance and its state are kept in System properties as plain JDK objects, so every class
 * loader's copy of this class reaches the same server and the same state.
 */
package com.example.hotstreet.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend implements HttpHandler {
	private static final String KEY = "com.example.hotstreet.stub.Backend";

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend stand-in listening on http://" + holder().get("address") + ":80/ (seed "
				+ seedPath() + ")");
	}

	/** Starts the server once per JVM (later calls, from any class loader, reuse it) and seeds it the first time. */
	public static void start() {
		synchronized (KEY.intern()) {
			if (System.getProperties().get(KEY) != null)
				return;
			String address = hostsAddress();
			HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 80), 50);
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in: cannot listen on " + address
						+ ":80 (another backend running there?)", e);
			}
			Map<String, Object> holder = new ConcurrentHashMap<String, Object>();
			holder.put("address", address);
			holder.put("state", new LinkedHashMap<String, Object>());
			holder.put("uploads", new ConcurrentHashMap<String, byte[]>());
			server.createContext("/", new Backend());
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			System.getProperties().put(KEY, holder);
			reset();
		}
	}

	/** Reseeds the state (uploaded files stay); the current account becomes the seed's default one. */
	public static void reset() {
		start();
		Map<String, Object> st = state();
		Map<String, Object> fresh = Api.load(seedPath());
		synchronized (st) {
			st.clear();
			st.putAll(fresh);
		}
		offline(false);
	}

	/** While on, every request's connection is closed without an answer, so the app's calls fail as offline. */
	public static void offline(boolean on) {
		if (on)
			holder().put("offline", Boolean.TRUE);
		else
			holder().remove("offline");
	}

	/** A copy of the current records of a kind (accounts, babies, follows, members, blogs, replies, ...). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> records(String kind) {
		Map<String, Object> st = state();
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (st) {
			Object l = st.get(kind);
			if (l instanceof List)
				for (Map<String, String> r : (List<Map<String, String>>) l)
					out.add(new LinkedHashMap<String, String>(r));
		}
		return out;
	}

	/** A copy of the record of that kind with that id, or null. */
	public static Map<String, String> record(String kind, String id) {
		for (Map<String, String> r : records(kind))
			if (id.equals(r.get("id")))
				return r;
		return null;
	}

	/** Changes one field of a record (e.g. set("version", "1", "i_Version_Name_Android", "")). */
	public static void set(String kind, String id, String field, String value) {
		Map<String, Object> st = state();
		synchronized (st) {
			Map<String, String> r = Api.find(st, kind, "id", id);
			if (r == null)
				throw new IllegalArgumentException("no " + kind + " " + id);
			r.put(field, value);
		}
	}

	/** The account that `u` currently means. */
	public static Map<String, String> current() {
		Map<String, Object> st = state();
		synchronized (st) {
			return new LinkedHashMap<String, String>(Api.me(st));
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> holder() {
		Map<String, Object> h = (Map<String, Object>) System.getProperties().get(KEY);
		if (h == null)
			throw new IllegalStateException("backend stand-in not started");
		return h;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> state() {
		return (Map<String, Object>) holder().get("state");
	}

	@SuppressWarnings("unchecked")
	static Map<String, byte[]> uploads() {
		return (Map<String, byte[]>) holder().get("uploads");
	}

	static String seedPath() {
		return System.getProperty("backend.seed", "stubs/seed.json");
	}

	private static String hostsAddress() {
		String file = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		try {
			for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
				for (int k = 1; k < f.length; k++)
					if ("partner.app.example".equalsIgnoreCase(f[k]))
						return f[0];
			}
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in: cannot read hosts file " + file, e);
		}
		throw new IllegalStateException("backend stand-in: " + file + " names no partner.app.example");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (holder().containsKey("offline"))
			throw new IOException("offline");
		byte[] out;
		int code = 200;
		String type = "text/plain; charset=utf-8";
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getRawPath();
			String lower = path.toLowerCase();
			if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
				Object[] file = Api.file(state(), uploads(), path);
				if (file == null) {
					code = 404;
					out = "not found".getBytes(StandardCharsets.US_ASCII);
				} else {
					type = (String) file[0];
					out = (byte[]) file[1];
				}
			} else if (lower.endsWith("/up.html")) {
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				out = Json.write(Api.upload(uploads(), ct, body)).getBytes(StandardCharsets.US_ASCII);
			} else {
				String name = lower.substring(lower.lastIndexOf('/') + 1);
				Map<String, String> params = form(body);
				Map<String, Object> st = state();
				Object reply;
				synchronized (st) {
					reply = Api.call(st, uploads(), name, params);
				}
				out = Json.write(reply).getBytes(StandardCharsets.US_ASCII);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = Json.write(Api.err("服务器错误 " + e)).getBytes(StandardCharsets.US_ASCII);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** x-www-form-urlencoded, leniently: '+' is a space, a bad '%' stays literal, then UTF-8; "null" is empty. */
	static Map<String, String> form(byte[] body) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		int start = 0;
		for (int k = 0; k <= body.length; k++) {
			if (k < body.length && body[k] != '&')
				continue;
			if (k > start) {
				int eq = start;
				while (eq < k && body[eq] != '=')
					eq++;
				String key = decode(body, start, eq);
				String value = eq < k ? decode(body, eq + 1, k) : "";
				m.put(key, "null".equals(value) ? "" : value);
			}
			start = k + 1;
		}
		return m;
	}

	private static String decode(byte[] b, int from, int to) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int k = from; k < to; k++) {
			byte c = b[k];
			if (c == '+') {
				bos.write(' ');
			} else if (c == '%' && k + 2 < to && hex(b[k + 1]) >= 0 && hex(b[k + 2]) >= 0) {
				bos.write(hex(b[k + 1]) * 16 + hex(b[k + 2]));
				k += 2;
			} else {
				bos.write(c);
			}
		}
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte c) {
		return Character.digit((char) c, 16);
	}
}
