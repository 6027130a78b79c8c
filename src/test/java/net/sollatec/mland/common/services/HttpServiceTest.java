/*
 * Drives HttpService against a LocalServer. It checks both request forms: by mapped tag and by
 * URL. It also checks how an XML answer is flattened into dotted paths and when nothing is sent at
 * all.
 */
package net.sollatec.mland.common.services;

import static org.junit.Assert.*;

import java.net.URLDecoder;

import net.sollatec.mland.common.utils.http.LocalServer;
import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpServiceTest {

	static final String ANSWER = "<response><param name=\"status\">ok</param>"
			+ "<item><id>1</id></item><item><id>2</id><name>two</name></item></response>";

	LocalServer server;
	HttpService service;

	@Before
	public void start() throws Exception {
		server = new LocalServer().answer("/orders", "text/xml; charset=utf-8", ANSWER)
				.answer("/users", "text/xml; charset=utf-8", "<users><param name=\"count\">3</param></users>");
		// Each urlMapping value reads "tag@url", so the tag "orders" resolves to the server's
		// /orders path.
		service = HttpService.getInstance("app", XConfigurationDocument.getInstance(
				"<xconfiguration name=\"app\"><xconfiguration name=\"HttpService\">"
				+ "<xparam name=\"urlMapping\">orders@" + server.base + "/orders</xparam>"
				+ "<xparam name=\"urlMapping\">users@" + server.base + "/users</xparam>"
				+ "</xconfiguration></xconfiguration>"), null);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void requestByTagPostsXmlAndReadsTheAnswer() throws Exception {
		service.doRequest("orders", "<query><id>*</id></query>", "utf-8", true, 10000, 10000, true);
		// The XML goes out as one URL-encoded form field named xml.
		assertEquals("xml=" + java.net.URLEncoder.encode("<query><id>*</id></query>", "UTF-8"), server.last().text());
		assertEquals(ANSWER, service.getOrgResponse());
		// A param element is read by its name attribute. item[1] is the second item, so indexes
		// start at 0.
		assertEquals("ok", service.get("response.status"));
		assertEquals(2, service.getChildLength("response.item"));
		assertEquals("2", service.get("response.item[1].id"));
		assertEquals("two", service.getChildMapping("response.item[1].").get("name"));
		// A path with no element reads as an empty string, not null.
		assertEquals("", service.get("response.missing"));

		// Once the server is gone the request fails, and the earlier answer is cleared to ""
		// rather than kept.
		server.stop();
		service.doRequest("orders", "<query/>", "utf-8", true, 10000, 10000, true);
		assertEquals("", service.getOrgResponse());
		assertEquals("", service.get("response.status"));
	}

	@Test
	public void answerInItsOwnCharsetKeepsEscapesCdataAndRepeatedNames() throws Exception {
		// The answer is GBK bytes announced in the Content-Type header. Decoding must follow that
		// charset, unescape entities and trim the whitespace around CDATA.
		server.answer("/gbk", 200, "<r><a>\u4e2d &amp; &lt;b&gt;</a><c>\n <![CDATA[x]]>\n</c><r><a>in</a></r></r>".getBytes("GBK"), 1,
				"Content-Type", "text/xml; charset=GBK");
		service.doRemoteRequest(server.base + "/gbk", "<q/>", "utf-8", false, 0, 0, true);
		assertEquals("\u4e2d & <b>", service.get("r.a"));
		assertEquals("x", service.get("r.c"));
		// The nested <r><a> appears in the mapping for "r." under the key "r.a", while get("r.a")
		// gave the outer a.
		assertEquals("in", service.getChildMapping("r.").get("r.a"));
	}

	@Test
	public void remoteRequestByUrl() throws Exception {
		service.doRemoteRequest(server.base + "/users", "<q/>", "", false, 0, 0, true);
		// substring(4) drops the "xml=" prefix before decoding the posted body.
		assertEquals("<q/>", URLDecoder.decode(server.last().text().substring(4), "UTF-8"));
		assertEquals("3", service.get("users.count"));
	}

	@Test
	public void unknownTagEmptyUrlOrEmptyXmlSendNothing() {
		service.doRequest("nothing", "<q/>", "utf-8", true, 10000, 10000, true);
		service.doRequest("orders", "", "utf-8", true, 10000, 10000, true);
		service.doRemoteRequest("", "<q/>", "utf-8", true, 10000, 10000, true);
		service.doRemoteRequest(server.base + "/users", null, "utf-8", true, 10000, 10000, true);
		assertTrue(server.received.isEmpty());
		assertEquals("", service.getOrgResponse());
		assertEquals(0, service.getChildLength("response.item"));
	}
}
