/*
 * Checks DomFragmentHtmlParser over each input form it accepts (string with charset, byte stream,
 * InputSource, URL), then its path-based lookups and escaping, and finally the bundled SAXParser's
 * HTML events. Paths name elements by upper-case tag joined with dots, with [n] as a zero-based
 * index among repeated siblings and @name for attributes. assertParsed compares the rewritten
 * markup, which gains head and tbody, and checks the skeleton and one cell.
 */
package net.sollatec.mland.common.utils.http;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sollatec.mland.common.utils.http.htmlparser.parsers.SAXParser;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class DomFragmentHtmlParserTest {

	static final String HTML = "<html><body><table id=\"t\"><tr><td class=\"x\">a1</td><td>a2</td></tr>"
			+ "<tr><td>b1</td><td>\u4e2d</td></tr></table><p>end</p></body></html>";
	static final String MARKUP = "<html><head></head><body><table id=\"t\"><tbody><tr><td class=\"x\">a1</td><td>a2</td></tr>"
			+ "<tr><td>b1</td><td>\u4e2d</td></tr></tbody></table><p>end</p></body></html>";

	static void assertParsed(DomFragmentHtmlParser parser, String markup) {
		assertEquals(MARKUP, markup.replace("\n", ""));
		assertTrue(parser.getDocumentSkeleton().contains("HTML.BODY.TABLE.TBODY.TR.TD.class"));
		// TR[1].TD[1] is the second cell of the second row, the Chinese character.
		assertEquals("\u4e2d", parser.get("HTML.BODY.TABLE.TBODY.TR[1].TD[1]"));
	}

	@Test
	public void everyParseFormGivesMarkupSkeletonAndMapping() throws Exception {
		byte[] bytes = HTML.getBytes("UTF-8");
		DomFragmentHtmlParser parser = new DomFragmentHtmlParser();
		assertParsed(parser, parser.getParsedDocument(HTML, "UTF-8"));
		// The input is already a Java string, so naming GBK must not change the result.
		assertParsed(parser, parser.getParsedDocument(HTML, "GBK"));
		assertParsed(parser, parser.getParsedDocument(new ByteArrayInputStream(bytes)));
		assertParsed(parser, parser.getParsedDocument(new ByteArrayInputStream(HTML.getBytes("GBK")), "GBK"));
		assertParsed(parser, parser.getParsedDocument(new InputSource(new StringReader(HTML))));
		// The server sends the character as the reference &#20013;, which has to be decoded to the
		// same character.
		LocalServer server = new LocalServer().answer("/t", "text/html", HTML.replace("\u4e2d", "&#20013;"));
		try {
			assertParsed(parser, parser.getParsedDocument(server.base + "/t"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void readsRepeatedElementsAndAttributes() {
		DomFragmentHtmlParser parser = new DomFragmentHtmlParser();
		parser.getParsedDocument(HTML, "UTF-8");
		assertEquals("end", parser.get("HTML.BODY.P"));
		// The mapping keeps document order; sorted alphabetically, the TABLE keys would come after
		// HTML.BODY.P.
		assertEquals("HTML.BODY.P", parser.getTagValueMapping().lastKey());
		// A path that matches nothing gives "".
		assertEquals("", parser.get("HTML.BODY.DIV"));
		assertEquals(2, parser.getChildLength("HTML.BODY.TABLE.TBODY.TR"));
		assertEquals(0, parser.getChildLength("HTML.BODY.TABLE.TBODY.TH"));
		assertEquals("a2", parser.getChildMapping("HTML.BODY.TABLE.TBODY.TR[0].").get("TD[1]"));
		// The full child list puts the attribute key before its element, while the pure list
		// leaves attributes out.
		assertEquals(Arrays.asList("TD[0]@class", "TD[0]", "TD[1]"), parser.getChildTagList("HTML.BODY.TABLE.TBODY.TR[0]."));
		assertEquals(Arrays.asList("TD[0]", "TD[1]"), parser.getPureChildTagList("HTML.BODY.TABLE.TBODY.TR[0]."));
		assertEquals("t", parser.getAttribute("HTML.BODY.TABLE@id"));
		// TR without an index matches the first row.
		assertEquals("x", parser.getAttribute("HTML.BODY.TABLE.TBODY.TR.TD[0]@class"));
		assertEquals("", parser.getAttribute("HTML.BODY.P@class"));
		assertNull(parser.getChildMapping(""));

		// repeated last elements, brackets in text, and markup characters written back escaped
		String markup = "<html><head></head><body><p title=\"a&quot;b\">x [1] &lt;b&gt; &amp;</p><p title=\"2\">y</p>"
				+ "<script>if (a < b) {}</script></body></html>";
		// Text and attribute values are escaped again on output, while script content stays as
		// written, with its bare <.
		assertEquals(markup, parser.getParsedDocument(markup, "UTF-8").replace("\n", ""));
		// Brackets inside text are not read as indexes, and the entities are decoded in the stored
		// value.
		assertEquals("x [1] <b> &", parser.get("HTML.BODY.P[0]"));
		assertEquals("a\"b", parser.getAttribute("HTML.BODY.P@title"));
	}

	@Test
	public void saxParserReportsHtmlEvents() throws Exception {
		final List<String> events = new ArrayList<String>();
		SAXParser parser = new SAXParser();
		parser.setContentHandler(new DefaultHandler() {
			public void startElement(String uri, String local, String name, Attributes attributes) {
				events.add(name + (attributes.getLength() > 0 ? "@" + attributes.getValue(0) : ""));
			}

			public void characters(char[] ch, int start, int length) {
				events.add(new String(ch, start, length));
			}
		});
		parser.parse(new InputSource(new StringReader("<p class=c>one<br>two")));
		// The parser supplies the implied HTML, HEAD and BODY elements, upper-cases names, accepts
		// the unquoted attribute and treats br as empty.
		assertEquals(Arrays.asList("HTML", "HEAD", "BODY", "P@c", "one", "BR", "two"), events);
	}
}
