/*
 * Tests the path-based XML readers and the XmlUtil transformations through their public entry
 * points. XConfigurationDocument and XmlDocument are built by getInstance from a string and
 * queried with dotted paths such as "a.b[1].c". Each XmlUtil method takes an XML string and
 * returns new XML, or "" when the input is malformed. Tests share no state.
 */
package net.sollatec.mland.common.utils.xml;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class XmlTest {

	@Test
	public void configurationDocumentReadsNestedAndRepeatedKeys() {
		// Parsing must get past the leading byte-order mark, and path segments come from name
		// attributes, so "app.Db.Source" follows the nested xconfiguration elements.
		XConfigurationDocument config = XConfigurationDocument.getInstance(
				"\ufeff<xconfiguration name=\"app\"><xconfiguration name=\"Db\">"
				+ "<xconfiguration name=\"Source\"><xparam name=\"Key\">a</xparam></xconfiguration>"
				+ "<xconfiguration name=\"Source\"><xparam name=\"Key\">b</xparam><xparam name=\"Max\">3</xparam></xconfiguration>"
				+ "</xconfiguration><xparam name=\"mode\">fast</xparam></xconfiguration>");
		assertEquals("fast", config.get("app.mode"));
		// Indexes are zero-based: Source[1] is the second Source block, whose Key is "b".
		assertEquals("b", config.get("app.Db.Source[1].Key"));
		// A missing key yields "" rather than null.
		assertEquals("", config.get("app.missing"));
		assertEquals(2, config.getChildLength("app.Db.Source"));
		// A path to a single element still counts as one child.
		assertEquals(1, config.getChildLength("app.mode"));
		// The trailing dot selects the children of the second Source, keyed by their bare names.
		HashMap<String, String> source = config.getChildMapping("app.Db.Source[1].");
		assertEquals("b", source.get("Key"));
		assertEquals("3", source.get("Max"));
		// An empty prefix yields null here, unlike get, which gives "".
		assertNull(config.getChildMapping(""));
	}

	@Test
	public void emptyOrMalformedInputGivesNull() {
		assertNull(XConfigurationDocument.getInstance(""));
		assertNull(XConfigurationDocument.getInstance("<xconfiguration name=\"a\">"));
		assertNull(XmlDocument.getInstance(null));
		assertNull(XmlDocument.getInstance("<a>"));
		// Even a well-formed but empty root gives null from XmlDocument.
		assertNull(XmlDocument.getInstance("<a/>"));
	}

	@Test
	public void xmlDocumentReadsElementsByPath() {
		XmlDocument document = XmlDocument.getInstance("<a><b><c>1</c></b><b><c>2</c><d>x</d></b><e>t</e></a>");
		assertEquals("2", document.get("a.b[1].c"));
		assertEquals("t", document.get("a.e"));
		assertEquals("", document.get("a.f"));
		assertEquals(2, document.getChildLength("a.b"));
		assertEquals("x", document.getChildMapping("a.b[1].").get("d"));
		// The list is sorted through a TreeSet so the check does not depend on the order
		// getChildTagList returns.
		assertEquals(Arrays.asList("c", "d"), new java.util.ArrayList<String>(new java.util.TreeSet<String>(document.getChildTagList("a.b[1]."))));
	}

	@Test
	public void escapedMarkupBracketsAndCdataReadBackAsWritten() {
		// Entities in attributes and text are decoded on read, and square brackets inside text are
		// not taken as indexes.
		XmlDocument document = XmlDocument.getInstance("<req x=\"a&quot;b\"><a>x &lt;b&gt;y&lt;/b&gt; &amp; z</a><c>[1]</c></req>");
		assertEquals("x <b>y</b> & z", document.get("req.a"));
		assertEquals("[1]", document.get("req.c"));
		// Non-ASCII text must read back unchanged under a GBK declaration, since the input is
		// already a Java string.
		assertEquals("中文", XmlDocument.getInstance("<?xml version=\"1.0\" encoding=\"GBK\"?><req><a>中文</a></req>").get("req.a"));
		assertEquals("v", XmlDocument.getInstance("<req><a><![CDATA[v]]></a></req>").get("req.a"));
		XConfigurationDocument config = XConfigurationDocument.getInstance("<xconfiguration name=\"a\"><q t=\"&quot;\">1</q>"
				+ "<xparam name=\"e\">x &amp; &lt;y&gt; [2]</xparam><xparam name=\"s\">\n  <![CDATA[v]]>\n  </xparam>"
				+ "<xconfiguration name=\"b\"><xconfiguration name=\"a\"><xparam name=\"c\">1</xparam></xconfiguration></xconfiguration></xconfiguration>");
		assertEquals("x & <y> [2]", config.get("a.e"));
		assertEquals("v", config.get("a.s"));
		// Under prefix "a." deeper levels are flattened into dotted keys, so the inner xparam
		// appears as "b.a.c" despite the inner configuration also being named a.
		assertEquals("1", config.getChildMapping("a.").get("b.a.c"));
		// Tag names are lowercased, while entities stay escaped in the output.
		assertEquals("<config><item a=\"&quot;\">x &amp; &lt;y&gt;</item></config>",
				new XmlUtil().transferXConfigurationDocument("<config><Item a=\"&quot;\">x &amp; &lt;y&gt;</Item></config>", "utf-8"));
	}

	@Test
	public void transferConfigurationRenamesParamsAndDropsComments() {
		XmlUtil util = new XmlUtil();
		// A param element is renamed to its name attribute, Item becomes item, and the comment is
		// dropped.
		assertEquals("<config><timeout>30</timeout><item a=\"1\">x</item></config>",
				util.transferXConfigurationDocument("<config><param name=\"timeout\">30</param><Item a=\"1\">x</Item><!-- c --></config>", "utf-8"));
		assertEquals("", util.transferXConfigurationDocument("<config>", "utf-8"));
		assertEquals("", util.transferXConfigurationDocument("", "utf-8"));
	}

	@Test
	public void nodeListBecomesGroupedTree() {
		String rows = "<doc><rows>"
				+ "<param name=\"row\"><param name=\"region\">N</param><param name=\"city\">A</param></param>"
				+ "<param name=\"row\"><param name=\"region\">N</param><param name=\"city\">B</param></param>"
				+ "<param name=\"row\"><param name=\"region\">S</param><param name=\"city\">C</param></param>"
				+ "</rows></doc>";
		HashMap<String, HashMap<String, String>> names = new HashMap<String, HashMap<String, String>>();
		names.put("region", new HashMap<String, String>());
		names.get("region").put("region", "name");
		names.put("city", new HashMap<String, String>());
		// "(c_)id" maps city to an id attribute prefixed with c_, so city A becomes id="c_A".
		names.get("city").put("city", "(c_)id");
		// Rows sharing region N are grouped under one item; the double spaces inside tags are part
		// of the expected output.
		assertEquals("<tree id=\"0\"><item name=\"N\"  ><item id=\"c_A\"  ></item><item id=\"c_B\"  ></item></item>"
				+ "<item name=\"S\"  ><item id=\"c_C\"  ></item></item></tree>",
				new XmlUtil().transferNodeListToNodeTree(rows, "utf-8", "rows", "row", null, null, names, "region#city", null));
		// An empty level spec gives "", while a rows element without any row still gives an empty
		// tree.
		assertEquals("", new XmlUtil().transferNodeListToNodeTree(rows, "utf-8", "rows", "row", null, null, names, "", null));
		assertEquals("<tree id=\"0\"></tree>", new XmlUtil().transferNodeListToNodeTree("<doc><rows/></doc>", "utf-8", "rows", "row", null, null, names, "region", null));
	}

	@Test
	public void listBecomesParentChildTreeWhateverTheOrder() {
		String list = "<list><item><id>3</id><pid>2</pid><name>C</name></item>"
				+ "<item><id>2</id><pid>1</pid><name>B</name></item>"
				+ "<item><id>4</id><pid>1</pid><name>D</name></item></list>";
		HashMap<String, String> names = new HashMap<String, String>();
		names.put("name", "label");
		// Item 3 precedes its parent 2 yet nests under B; items 2 and 4 name pid 1, which no item
		// has, so both become roots.
		assertEquals("<tree id=\"0\"><item  label=\"B\" ><item  label=\"C\" ></item></item><item  label=\"D\" ></item></tree>",
				new XmlUtil().transferListToTreeItemStruct(list, "list.item", "pid", "id", names, null));
		// A childless item is written self-closed.
		assertEquals("<tree id=\"0\"><item  label=\"solo\"  /></tree>", new XmlUtil().transferListToTreeItemStruct(
				"<list><item><id>2</id><pid>1</pid><name>solo</name></item></list>", "list.item", "pid", "id", names, null));
		assertEquals("", new XmlUtil().transferListToTreeItemStruct("<list>", "list.item", "pid", "id", names, null));
	}
}
