/*
 * Stand-in for the radio stations' web servers (not the product's code): a small HTTP server on
 * localhost that serves the files under stubs/station/files (playlists, audio, feeds). More paths
 * (the live ICY stream, the stats page) are added as handlers: add a line to HANDLERS below, or
 * call Station.register(path, handler) before or after start.
 *
 * Run: javac -d /tmp/station stubs/station/*.java && java -cp /tmp/station station.Station
 * Port: -Dstation.port=8093 (default); folder: -Dstation.root=stubs/station/files (default).
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Station {
	public static final int DEFAULT_PORT = 8093;

	/** Extra paths and their handlers (a path is a prefix, as in HttpServer.createContext). */
	static final Map<String, HttpHandler> HANDLERS = new LinkedHashMap<String, HttpHandler>();
	static {
		HANDLERS.put("/stream", new LiveStream());
		HANDLERS.put("/7.html", new LiveStream());
	}

	private static Station running;

	private final HttpServer server;
	private final File root;

	private Station(int port, File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange);
			}
		});
		synchronized (HANDLERS) {
			for (Map.Entry<String, HttpHandler> entry : HANDLERS.entrySet()) {
				server.createContext(entry.getKey(), entry.getValue());
			}
		}
		server.start();
	}

	public static int port() {
		return Integer.getInteger("station.port", DEFAULT_PORT);
	}

	/** Starts the station once (port and folder from the system properties); later calls reuse it. */
	public static synchronized Station start() throws IOException {
		if (running == null) {
			running = new Station(port(), new File(System.getProperty("station.root", "stubs/station/files")));
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	/** Adds a handler for a path, to the running station too. */
	public static synchronized void register(String path, HttpHandler handler) {
		synchronized (HANDLERS) {
			HANDLERS.put(path, handler);
		}
		if (running != null) {
			running.server.createContext(path, handler);
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(200, head ? -1 : body.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".m3u")) return "audio/x-mpegurl";
		if (n.endsWith(".pls")) return "audio/x-scpls";
		if (n.endsWith(".wav")) return "audio/wav";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".xml") || n.endsWith(".rss")) return "text/xml; charset=utf-8";
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Station on http://localhost:" + port() + "/ serving " + running.root);
	}
}
