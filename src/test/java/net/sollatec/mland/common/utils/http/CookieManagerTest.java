/*
 * Runs a loopback HTTP server that records each request's Cookie header and sets a session cookie
 * on /login, then checks that CookieManager returns the cookie on later requests to the same host
 * but not under another host name. The server is started before each test and stopped after it.
 */
package net.sollatec.mland.common.utils.http;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CookieManagerTest {

	HttpServer server;
	String base;
	final List<String> cookiesSeen = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, and base records the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// getFirst gives null when the request carries no Cookie header, so a null entry
				// means no cookie was sent.
				cookiesSeen.add(exchange.getRequestHeaders().getFirst("Cookie"));
				if (exchange.getRequestURI().getPath().equals("/login")) {
					exchange.getResponseHeaders().add("Set-Cookie", "sid=abc123; Path=/");
				}
				byte[] body = "ok".getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", "text/plain");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static HttpResponse get(String url, CookieManager cookies) {
		HttpRequest request = new HttpRequest();
		request.setLocation(url);
		request.setMethod("GET");
		request.setUrlEncoding("UTF-8");
		request.setCookiesManager(cookies);
		request.setHttpRequestProperties(new HttpRequestProperties());
		request.setHttpRequestParamaters(new HttpRequestParamaters());
		return new HttpConnector().connect(request);
	}

	@Test
	public void sendsStoredCookieBackToItsHostOnly() {
		CookieManager cookies = new CookieManager();
		assertNotNull(get(base + "/login", cookies));
		assertNotNull(get(base + "/page", cookies));
		assertNotNull(get("http://localhost:" + server.getAddress().getPort() + "/page", cookies));
		// The login request comes before any cookie exists, so it carries none.
		assertNull(cookiesSeen.get(0));
		assertEquals("sid=abc123", cookiesSeen.get(1));
		assertNull(cookiesSeen.get(2));
	}
}
