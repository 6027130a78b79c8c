/*
 * Drives HttpConnector against LocalServer to check GET with HTML parsing and default headers,
 * form and multipart POST bodies, redirect handling, content decoding for XML, gzip, compress and
 * binary bodies, progress events, validation, and relative URL resolution. request builds a GET or
 * POST with the parts connect needs, including a fresh CookieManager, empty properties and empty
 * parameters. server.last() is the most recent request the server saw, so the assertions check
 * what was actually sent.
 */
package net.sollatec.mland.common.utils.http;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sollatec.mland.common.utils.http.monitor.HttpConnectorEvent;
import net.sollatec.mland.common.utils.http.monitor.HttpConnectorEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpConnectorTest {

	static final String PAGE = "<html><head><title>Home</title></head><body><p id=\"a\">one</p><p>two</p></body></html>";

	LocalServer server;

	@Before
	public void start() throws Exception {
		server = new LocalServer().answer("/page", "text/html; charset=utf-8", PAGE);
	}

	@After
	public void stop() {
		server.stop();
	}

	static HttpRequest request(String url, String method) {
		HttpRequest request = new HttpRequest();
		request.setLocation(url);
		request.setMethod(method);
		request.setUrlEncoding("UTF-8");
		request.setCookiesManager(new CookieManager());
		request.setHttpRequestProperties(new HttpRequestProperties());
		request.setHttpRequestParamaters(new HttpRequestParamaters());
		return request;
	}

	@Test
	public void getReturnsParsedHtmlHeadersAndSendsDefaultHeaders() {
		// The HTML body is parsed, so its skeleton lists attribute paths such as HTML.BODY.P.id.
		HttpResponse response = new HttpConnector().connect(request(server.base + "/page", "GET"));
		assertEquals(200, response.getHttpResponseHeaders().getHttpResponseCode());
		assertEquals("text/html; charset=utf-8", response.getHttpResponseHeaders().getHttpResponseHeaderValue("content-type"));
		HttpResponseContent content = response.getHttpResponseContent();
		assertEquals("html", content.getSimpleContentType());
		assertTrue(content.getHttpResponseStringContent(), content.getHttpResponseStringContent().contains("<p id=\"a\">one</p>"));
		assertTrue(content.getHttpResponseContentSkeleton().toString(), content.getHttpResponseContentSkeleton().contains("HTML.BODY.P.id"));
		assertEquals("GET", server.last().method);
		// connect adds Accept-Language zh-cn and a User-Agent starting with Mozilla/5.0 to
		// requests that do not set them.
		assertEquals("zh-cn", server.last().headers.getFirst("Accept-Language"));
		assertTrue(server.last().headers.getFirst("User-Agent").startsWith("Mozilla/5.0"));
	}

	@Test
	public void formPostSendsEncodedParameters() {
		server.answer("/form", "text/plain", "done");
		HttpRequest request = request(server.base + "/form", "POST");
		request.getHttpRequestParamaters().addHttpRequestParamater("name", "a b");
		request.getHttpRequestParamaters().addHttpRequestParamater("city", "\u4e0a\u6d77");
		request.getHttpRequestProperties().addHttpRequestProperty("X-Trace", "7");
		assertNotNull(new HttpConnector().connect(request));
		assertEquals("POST", server.last().method);
		// Parameters go in the order added: the space becomes +, and the two Chinese characters
		// become their six UTF-8 bytes, percent-encoded.
		assertEquals("name=a+b&city=%E4%B8%8A%E6%B5%B7", server.last().text());
		assertEquals("7", server.last().headers.getFirst("X-Trace"));
	}

	@Test
	public void multipartPostSendsParametersAndEveryFile() {
		server.answer("/upload", "text/plain", "stored");
		HttpRequest request = request(server.base + "/upload", "POST");
		request.setEnctype("multipart/form-data");
		request.getHttpRequestParamaters().addHttpRequestParamater("folder", "in box \u4e0a");
		HttpRequestUploadFiles files = new HttpRequestUploadFiles();
		for (String name : new String[] { "first", "second" }) {
			HttpRequestUploadFile file = new HttpRequestUploadFile();
			file.setInputName(name);
			file.setFileName(name + ".txt");
			file.setFileBytes(("content of " + name).getBytes());
			files.addUploadFile(file);
		}
		request.setHttpRequestUploadFiles(files);
		assertNotNull(new HttpConnector().connect(request));

		String type = server.last().headers.getFirst("Content-Type");
		// The boundary comes from the Content-Type header, and every part in the body opens with
		// "--" and that boundary.
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = server.last().text();
		assertTrue(body, body.endsWith(boundary + "--\r\n"));
		// The four characters cut away are "--\r\n"; after the closing boundary is removed,
		// splitting gives an empty prefix followed by the folder, first and second parts, 4 in
		// all.
		String[] parts = body.substring(0, body.length() - boundary.length() - 4).split(java.util.regex.Pattern.quote(boundary));
		assertEquals(4, parts.length);
		assertEquals("\r\nContent-Disposition: form-data; name=\"folder\"\r\n\r\nin box \u4e0a\r\n", parts[1]);
		assertEquals("\r\nContent-Disposition: form-data; name=\"first\"; filename=\"first.txt\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\ncontent of first\r\n", parts[2]);
		assertTrue(parts[3], parts[3].endsWith("filename=\"second.txt\"\r\nContent-Type: application/octet-stream\r\n\r\ncontent of second\r\n"));
	}

	@Test
	public void followsOneRedirect() {
		server.answer("/old", 302, new byte[0], 1, "Location", "/page");
		HttpRequest request = request(server.base + "/old", "GET");
		request.setRedirectFollow(true);
		HttpResponse response = new HttpConnector().connect(request);
		// With redirects followed, the 302 from /old leads on to /page, so /page is the last path
		// the server sees.
		assertEquals(200, response.getHttpResponseHeaders().getHttpResponseCode());
		assertTrue(response.getHttpResponseContent().getHttpResponseStringContent().contains("two"));
		assertEquals("/page", server.last().path);

		request = request(server.base + "/old", "GET");
		response = new HttpConnector().connect(request);
		// Without that flag, the 302 is returned as it is and no second request is made.
		assertEquals(302, response.getHttpResponseHeaders().getHttpResponseCode());
		assertEquals("/old", server.last().path);
	}

	@Test
	public void xmlGzipAndOtherContent() throws Exception {
		byte[] xml = "<a><b>1</b></a>".getBytes("UTF-8");
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write("packed text".getBytes("UTF-8"));
		gzip.close();
		server.answer("/xml", 200, xml, 1, "Content-Type", "text/xml; charset=utf-8")
				.answer("/gz", 200, zipped.toByteArray(), 1, "Content-Type", "text/plain", "Content-Encoding", "gzip")
				.answer("/bin", 200, new byte[] { 1, 2, 3 }, 1, "Content-Type", "application/octet-stream");
		HttpConnector connector = new HttpConnector();

		HttpResponseContent content = connector.connect(request(server.base + "/xml", "GET")).getHttpResponseContent();
		assertEquals("<a><b>1</b></a>", content.getHttpResponseStringContent());
		assertArrayEquals(xml, content.getHttpResponseByteContent());

		content = connector.connect(request(server.base + "/gz", "GET")).getHttpResponseContent();
		assertEquals("packed text", content.getHttpResponseStringContent());

		content = connector.connect(request(server.base + "/bin", "GET")).getHttpResponseContent();
		assertArrayEquals(new byte[] { 1, 2, 3 }, content.getHttpResponseByteContent());
		// A binary body keeps its bytes but gives no string content.
		assertEquals("", content.getHttpResponseStringContent());

		// compress carries a zip archive, and bodies of unknown length end with their stream
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(archive);
		zip.putNextEntry(new ZipEntry("body"));
		zip.write("zipped text".getBytes("UTF-8"));
		zip.close();
		server.answer("/z", 200, archive.toByteArray(), 1, "Content-Type", "text/plain", "Content-Encoding", "compress")
				.answer("/gzu", 200, zipped.toByteArray(), 2, "Content-Type", "text/plain", "Content-Encoding", "gzip").slow("/gzu", 300)
				.answer("/binu", 200, new byte[] { 4, 5 }, 2, "Content-Type", "application/octet-stream").slow("/binu", 300)
				.answer("/xmlu", 200, "<a>\u4e2d\u6587</a>".getBytes("UTF-8"), 2, "Content-Type", "text/xml; charset=utf-8").slow("/xmlu", 1500);
		// The compress encoding here is a zip archive, and its entry is read as the body.
		assertEquals("zipped text", connector.connect(request(server.base + "/z", "GET")).getHttpResponseContent().getHttpResponseStringContent());
		long start = System.currentTimeMillis();
		assertEquals("packed text", connector.connect(request(server.base + "/gzu", "GET")).getHttpResponseContent().getHttpResponseStringContent());
		content = connector.connect(request(server.base + "/binu", "GET")).getHttpResponseContent();
		assertEquals(4, content.getHttpResponseByteContent()[0]);
		assertEquals(5, content.getHttpResponseByteContent()[1]);
		// The bodies of unknown length still have to finish well within 10 seconds.
		assertTrue(System.currentTimeMillis() - start < 10000);
		// The charset in the Content-Type decodes the two Chinese characters from UTF-8.
		assertEquals("<a>\u4e2d\u6587</a>", connector.connect(request(server.base + "/xmlu", "GET")).getHttpResponseContent().getHttpResponseStringContent());
	}

	@Test
	public void monitorDeliversProgressEventsToListeners() throws Exception {
		byte[] body = new byte[3000];
		server.answer("/slow", 200, body, 3, "Content-Type", "application/octet-stream");
		final List<HttpConnectorEvent> events = Collections.synchronizedList(new ArrayList<HttpConnectorEvent>());
		HttpRequest request = request(server.base + "/slow", "GET");
		request.addEventListener(new HttpConnectorEventListener() {
			public void onHttpConnectorEvent(HttpConnectorEvent event) {
				events.add(event);
			}
		});
		HttpConnector connector = new HttpConnector();
		// The monitor runs only between startMonitor and stopMonitor, and events go to the
		// request's listeners.
		connector.startMonitor();
		assertEquals(3000, connector.connect(request).getHttpResponseContent().getHttpResponseByteContent().length);
		connector.stopMonitor();
		assertFalse(events.isEmpty());
		// The first event has type 1, reports the full length of 3000, and a current length
		// strictly between 0 and 3000, so progress is seen while the body is still downloading.
		assertEquals(1, events.get(0).getEventType());
		assertEquals(3000, events.get(0).getTotalLength());
		assertTrue(events.get(0).getCurrentLength() > 0 && events.get(0).getCurrentLength() < 3000);
		int count = events.size();
		// No events may arrive within 300 ms after stopMonitor.
		Thread.sleep(300);
		assertEquals(count, events.size());
	}

	@Test
	public void invalidRequestsGiveNull() {
		HttpConnector connector = new HttpConnector();
		// An empty method, an empty URL encoding, a missing cookie manager, a non-HTTP scheme and
		// a null request each give null.
		HttpRequest request = request(server.base + "/page", "");
		assertNull(connector.connect(request));
		request = request(server.base + "/page", "GET");
		request.setUrlEncoding("");
		assertNull(connector.connect(request));
		request = request(server.base + "/page", "GET");
		request.setCookiesManager(null);
		assertNull(connector.connect(request));
		assertNull(new HttpConnector().connect(request("ftp://127.0.0.1/file", "GET")));
		assertNull(connector.connect(null));
		// The server saw no request at all, so every one of these was refused before connecting.
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void normalizeLocationResolvesAgainstCurrentLocation() {
		HttpConnector connector = new HttpConnector();
		String page = "http://example.test/a/b/c.html";
		// An absolute URL is returned unchanged and becomes the current location, whose scheme and
		// host form the home location.
		assertEquals(page, connector.normalizeLocation(page));
		assertEquals("http://example.test", connector.getHomeLocation());
		assertEquals("http://example.test/x.html", connector.normalizeLocation("/x.html"));
		// Each call moves the current location, so the page is set again before every relative
		// case.
		connector.normalizeLocation(page);
		// "./d.html" and "e.html" resolve in the current directory /a/b, while "../d.html" goes up
		// one level to /a.
		assertEquals("http://example.test/a/b/d.html", connector.normalizeLocation("./d.html"));
		connector.normalizeLocation(page);
		assertEquals("http://example.test/a/d.html", connector.normalizeLocation("../d.html"));
		connector.normalizeLocation(page);
		assertEquals("http://example.test/a/b/e.html", connector.normalizeLocation("e.html"));
		connector.normalizeLocation("http://example.test/c.html");
		// From /c.html, "../" would go above the root, so the result is null.
		assertNull(connector.normalizeLocation("../up.html"));
		connector.normalizeLocation("http://example.test");
		// A location with no path counts as the root, so a bare name resolves directly under it.
		assertEquals("http://example.test/next.html", connector.normalizeLocation("next.html"));
		assertEquals("https://secure.test/p", connector.normalizeLocation("https://secure.test/p"));
	}
}
