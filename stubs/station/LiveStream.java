/*
 * Stand-in for a Shoutcast (v1) radio server's live stream (not the product's code): at /stream an
 * endless stream of silence that carries ICY metadata blocks (StreamTitle) when the client asks for
 * them with "Icy-MetaData: 1", and at /7.html the server's one-line stats page
 * (current listeners, status, peak, max, unique listeners, bitrate, song title).
 * Settings (read on each request): -Dstation.song=TITLE (the song title),
 * -Dstation.online=false (the stream is offline: status 0, and /stream answers 404).
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

final class LiveStream implements HttpHandler {
	static final int META_INTERVAL = 8192;
	// An ICY stream stops on its own after this long if the client keeps it open.
	private static final long MAX_MILLIS = 60000;

	static String song() {
		return System.getProperty("station.song", "Station Song");
	}

	static boolean online() {
		return !"false".equals(System.getProperty("station.online"));
	}

	public void handle(final HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().endsWith("/7.html")) {
			byte[] body = ("<html><body>3," + (online() ? 1 : 0) + ",7,100,2,128," + song() + "</body></html>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			return;
		}
		if (!online()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		final boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("icy-name", "Station");
		if (icy) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
		}
		// Length 0 makes HttpServer send an HTTP/1.1 200 status line with chunked encoding. A
		// Shoutcast v1 server instead answers ICY 200 OK and sends the body unframed.
		exchange.sendResponseHeaders(200, 0);
		// Streamed on its own thread, so the station's other paths keep answering meanwhile.
		new Thread(new Runnable() {
			public void run() {
				stream(exchange, icy);
			}
		}).start();
	}

	private static void stream(HttpExchange exchange, boolean icy) {
		byte[] audio = new byte[META_INTERVAL];
		long end = System.currentTimeMillis() + MAX_MILLIS;
		try {
			OutputStream out = exchange.getResponseBody();
			while (System.currentTimeMillis() < end) {
				out.write(audio);
				if (icy) {
					out.write(metadata("StreamTitle='" + song() + "';"));
				}
				out.flush();
				Thread.sleep(100);
			}
		} catch (IOException e) {
			// the client hung up
		} catch (InterruptedException e) {
			// stopped
		} finally {
			exchange.close();
		}
	}

	/** A metadata block: its length in 16-byte units, then the text padded with zeros. */
	static byte[] metadata(String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		byte[] block = new byte[1 + (bytes.length + 15) / 16 * 16];
		block[0] = (byte) ((bytes.length + 15) / 16);
		System.arraycopy(bytes, 0, block, 1, bytes.length);
		return block;
	}
}
