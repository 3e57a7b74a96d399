/*
 * Stand-in for the organisation's business server: small HTTP helpers for the handlers.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public final class Http {

	private Http() {
	}

	/** Sends a whole reply with Content-Length and closes the exchange. */
	public static void send(HttpExchange exchange, int status, String contentType, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		exchange.close();
	}

	public static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes("UTF-8"));
	}

	public static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** The query string's parameters, decoded as UTF-8. */
	public static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	/** http://<Host header> (or the server's own loopback address when there is none). */
	public static String baseUrl(HttpExchange exchange, int port) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null && host.length() > 0 ? host : "127.0.0.1:" + port);
	}

	/** The value of a request cookie, or null. */
	public static String cookie(HttpExchange exchange, String name) {
		if (exchange.getRequestHeaders().get("Cookie") == null) {
			return null;
		}
		for (String header : exchange.getRequestHeaders().get("Cookie")) {
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
					return part.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	/** Text for an HTML page (null gives ""). */
	public static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
