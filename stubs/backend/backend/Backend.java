/*
 * Stand-in for the app's backend server: own code written from the app's callers. It binds 127.0.0.1,
 * keeps its data in memory (seeded by each area's register method) and computes every answer from
 * that data and the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

	public interface Handler {
		String handle(Request r) throws Exception;
	}

	/** Every request handled, in order. */
	public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Object[]> files = new ConcurrentHashMap<String, Object[]>();
	private final HttpServer server;
	private final ExecutorService executor;

	private Backend(HttpServer server) {
		this.server = server;
		this.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
	}

	public static Backend start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		Backend b = new Backend(server);
		AccountApi.register(b);
		ClassesApi.register(b);
		VocabApi.register(b);
		TestGymApi.register(b);
		StoreApi.register(b);
		server.createContext("/", b::serve);
		server.setExecutor(b.executor);
		server.start();
		return b;
	}

	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening on " + b.base());
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public void file(String path, byte[] body, String contentType) {
		files.put(path, new Object[] { body, contentType });
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type == null || type.contains("x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), form);
			}
			Request request = new Request(method, path, form, this);
			received.add(request);

			Object[] file = files.get(path);
			Handler handler = routes.get(path);
			if (file != null && method.equals("GET")) {
				send(ex, 200, (byte[]) file[0], (String) file[1]);
			} else if (handler == null) {
				send(ex, 404, Json.write(Json.obj("errorcode", 404, "errorMessage", "Not found: " + path)));
			} else {
				String answer;
				try {
					answer = handler.handle(request);
				} catch (Exception e) {
					send(ex, 500, Json.write(Json.obj("errorcode", 500, "errorMessage", String.valueOf(e))));
					return;
				}
				send(ex, 200, answer);
			}
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String text, Map<String, String> form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange ex, int status, byte[] body, String contentType) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
