/*
 * Serves fixed responses from a JDK HttpServer bound to a free local port, and records each
 * request before answering it. Tests register answers by path with the answer overloads,
 * optionally mark one as slow, then use base for URLs and received or last() for what arrived. The
 * handler looks up the exact request path and sends 404 for any path that has not been registered.
 */
package net.sollatec.mland.common.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on 127.0.0.1 for the tests: each path answers with a fixed response, and every
 * request it receives is recorded.
 */
public class LocalServer implements HttpHandler {

	public static class Received {
		public String method, path;
		public Headers headers;
		public byte[] body;

		public String text() {
			return new String(body, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	static class Answer {
		int status;
		String[] headers;
		byte[] body;
		int chunks;
		/**
		 * Milliseconds slept between parts, never after the last one; slow() overrides it.
		 */
		int pause = 300;
		boolean chunked;
	}

	public final HttpServer server;
	public final String base;
	/**
	 * Synchronized because the handler runs on the server's thread while the test thread reads the
	 * list.
	 */
	public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	final Map<String, Answer> answers = new HashMap<String, Answer>();

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, and base is built from the port that was
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers path with status, body and header name/value pairs; the body is sent in chunks parts, 300 ms apart unless slow says otherwise. */
	public LocalServer answer(String path, int status, byte[] body, int chunks, String... headers) {
		Answer answer = new Answer();
		answer.status = status;
		answer.body = body;
		answer.chunks = chunks;
		answer.headers = headers;
		answers.put(path, answer);
		return this;
	}

	public LocalServer answer(String path, String contentType, String body) {
		return answer(path, 200, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), 1, "Content-Type", contentType);
	}

	/** Sends the answer at path without a length, in chunked transfer, pausing millis between its parts. */
	public LocalServer slow(String path, int millis) {
		// The path must already have an answer; otherwise get returns null and this line throws.
		answers.get(path).pause = millis;
		answers.get(path).chunked = true;
		return this;
	}

	public Received last() {
		// Throws when nothing has been received yet.
		return received.get(received.size() - 1);
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Received request = new Received();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.headers = exchange.getRequestHeaders();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		// The whole request body is read before answering, so the recorded text is complete even
		// when the answer is a 404.
		for (int b; (b = in.read()) != -1;)
			body.write(b);
		request.body = body.toByteArray();
		received.add(request);

		Answer answer = answers.get(request.path);
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		// The header array holds alternating names and values, so it must have an even length.
		for (int i = 0; i < answer.headers.length; i += 2)
			exchange.getResponseHeaders().add(answer.headers[i], answer.headers[i + 1]);
		// In the HttpServer contract, -1 means no body, 0 means chunked with no length, and any
		// other value is a fixed Content-Length.
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.chunked ? 0 : answer.body.length);
		OutputStream out = exchange.getResponseBody();
		// Ceiling division: 4000 bytes in 4 chunks gives 1000, and 10 bytes in 3 chunks gives 4,
		// written as 4, 4 and 2; an empty body skips the loop entirely.
		int size = (answer.body.length + answer.chunks - 1) / Math.max(answer.chunks, 1);
		for (int offset = 0; offset < answer.body.length; offset += size) {
			out.write(answer.body, offset, Math.min(size, answer.body.length - offset));
			out.flush();
			if (offset + size < answer.body.length) {
				try {
					Thread.sleep(answer.pause);
				} catch (InterruptedException e) {
					// handle may only throw IOException, so the interruption is wrapped in one.
					throw new IOException(e);
				}
			}
		}
		out.close();
	}
}
