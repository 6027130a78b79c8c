package net.sollatec.mland.common.utils.http;

import static net.sollatec.mland.common.StandardOutput.capture;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpUtilsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	LocalServer server;

	@Before
	public void start() throws Exception {
		// Both paths answer 200 in a single part; the HTML has no head element, which lets the
		// first test show that one is added.
		server = new LocalServer()
				.answer("/page", "text/html; charset=utf-8", "<html><body><p class=\"c\">hello</p></body></html>")
				.answer("/data", "text/xml; charset=utf-8", "<data><v>5</v></data>");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void httpConnectionReturnsHtmlAndXmlText() {
		HttpUtils utils = new HttpUtils();
		// The fetched page comes back parsed and re-serialized, so an empty head appears and
		// surrounding whitespace is trimmed.
		assertEquals("<html><head></head><body><p class=\"c\">hello</p></body></html>", utils.httpConnection(null, server.base + "/page").trim());
		// The request carries a form part named testdata; the server's recorded body is checked
		// and is shown as the message on failure.
		assertTrue(server.last().text(), server.last().text().contains("name=\"testdata\"\r\n\r\n12345\u4e2d\u56fd\u4eba\r\n"));
		assertEquals("<data><v>5</v></data>", utils.httpConnection(new HttpConnector(), server.base + "/data"));
		// A non-http scheme yields null rather than an exception.
		assertNull(utils.httpConnection(null, server.base.replace("http", "ftp") + "/page"));
	}

	@Test
	public void skeletonOfPageAndOfFile() throws Exception {
		HttpUtils utils = new HttpUtils();
		assertEquals("[HTML.HEAD, HTML.BODY.P.class, HTML.BODY.P.#text]", utils.httpConectionForSkeleton(null, server.base + "/page").toString());
		File file = new File(temp.getRoot(), "page.html");
		java.nio.file.Files.write(file.toPath(), "<html><body><a href=\"x\">y</a></body></html>".getBytes("UTF-8"));
		assertEquals("[HTML.HEAD, HTML.BODY.A.href, HTML.BODY.A.#text]", utils.fileConectionForSkeleton(file.getPath()).toString());
		assertNull(utils.fileConectionForSkeleton(new File(temp.getRoot(), "missing.html").getPath()));
	}

	@Test
	public void mainDownloadsWithProgressLines() throws Exception {
		// 4000 zero bytes are sent in 4 parts of 1000 bytes, 300 ms apart, so progress lines are
		// printed while the body is still arriving.
		server.answer("/download", 200, new byte[4000], 4, "Content-Type", "application/zip");
		String printed = capture(() -> HttpUtils.main(new String[] { server.base + "/download" }));
		assertTrue(printed, printed.contains("Total:4000,Current:"));
		assertEquals("/download", server.last().path);
	}
}
