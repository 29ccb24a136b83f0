package com.melratec.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * One request and its answer, for the stub services.
 */
class Http {
	static final ObjectMapper JSON = new ObjectMapper();

	final HttpExchange exchange;
	final String method;
	final String path;
	final Map<String, String> query;
	private byte[] body;

	Http(HttpExchange exchange) {
		this.exchange = exchange;
		this.method = exchange.getRequestMethod();
		this.path = exchange.getRequestURI().getRawPath();
		this.query = parseForm(exchange.getRequestURI().getRawQuery());
	}

	String host() {
		String host = header("Host");
		host = host == null ? "" : host;
		return host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
	}

	String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	byte[] body() throws IOException {
		if (body == null) {
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				body = out.toByteArray();
			}
		}
		return body;
	}

	Map<String, String> form() throws IOException {
		return parseForm(new String(body(), StandardCharsets.UTF_8));
	}

	<T> T json(Class<T> type) throws IOException {
		try {
			return JSON.readValue(body(), type);
		} catch (IOException e) {
			throw new Status(400, "Unreadable JSON: " + e.getMessage());
		}
	}

	void sendJson(Object value) throws IOException {
		send(200, "application/json", JSON.writeValueAsString(value));
	}

	void send(int code, String contentType, String text) throws IOException {
		send(code, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	void send(int code, String contentType, byte[] bytes) throws IOException {
		// Each answer ends its connection, so no client reuses one the server has dropped.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
	}

	void redirect(String location) throws IOException {
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> values = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				values.put(decode(key), decode(value));
			}
		}
		return values;
	}

	static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * Ends a request with an HTTP status and a message.
	 */
	static class Status extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
