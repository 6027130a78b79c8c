/*
 * Sends an XML document as the "xml" form parameter of an HTTP POST and can turn an XML reply into
 * a flat map from element paths to text. getInstance builds an instance, fixes its config key
 * prefix and reads tag@url entries into a tag-to-url table. doRequest resolves a tag through that
 * table, while doRemoteRequest takes the url directly. When the reply's content type is xml and
 * transfer is asked for, transferXmlDocument rewrites the body, and transferXmlDocumentToList then
 * flattens it by numbering repeated siblings and collecting one entry per text node. The raw body,
 * the rewritten text and the map stay in fields, so get, getChildMapping and getChildLength read
 * the last request's result; no method synchronizes.
 */
package net.sollatec.mland.common.services;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sollatec.mland.common.utils.http.CookieManager;
import net.sollatec.mland.common.utils.http.HttpConnector;
import net.sollatec.mland.common.utils.http.HttpRequest;
import net.sollatec.mland.common.utils.http.HttpRequestParamaters;
import net.sollatec.mland.common.utils.http.HttpRequestProperties;
import net.sollatec.mland.common.utils.http.HttpResponse;
import net.sollatec.mland.common.utils.xml.XConfigurationDocument;
import net.sollatec.mland.common.utils.xml.XmlUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * 此服务主要用于强制将ＲＥＳＴ服务来回的　ＸＭＬ　关系重组，返回以元素作为ＭＡＰ　ＫＥＹ
 * 
 */

public class HttpService {

	/**
	 * Performs the HTTP exchange for both request methods; one connector serves every request made
	 * through this instance.
	 */
	private HttpConnector connector = new HttpConnector();
	/**
	 * The same manager is attached to every request, so with cookie tracing on, all requests of
	 * one instance share it.
	 */
	private CookieManager cookieManager = new CookieManager();
	/**
	 * One request object is reconfigured by each doRequest or doRemoteRequest call rather than
	 * built anew.
	 */
	private HttpRequest httpRequest = new HttpRequest();
	/**
	 * Parameter holder attached to httpRequest; each request call adds its "xml" parameter to this
	 * same object.
	 */
	private HttpRequestParamaters httpRequestParamaters = new HttpRequestParamaters();
	/**
	 * Header holder attached to httpRequest; each request call adds a Referer header naming the
	 * target url to this same object.
	 */
	private HttpRequestProperties httpRequestProperties = new HttpRequestProperties();
	/**
	 * Copy of the last doTransfer argument; when false, an XML reply is kept only as raw text and
	 * is neither rewritten nor mapped.
	 */
	private boolean transferFlag = false;
	/**
	 * Raw body of the last reply, as the response content returned it; reset to "" when a request
	 * throws.
	 */
	private String orgResponse = "";
	/**
	 * Output of transferXmlDocument for the last XML reply that was transferred.
	 */
	private String transferedResponse = "";
	/**
	 * Flat path-to-text map of the last transferred reply, e.g. "resp.item[1].id" to "7"; null
	 * until one is built and after a request throws. get, getChildMapping and getChildLength all
	 * read it.
	 */
	private HashMap<String, String> responseMapping = null;
	/**
	 * Parser objects and the parsed tree are replaced by each call of transferXmlDocument or
	 * transferXmlDocumentToList, so doc holds the last document parsed.
	 */
	private DocumentBuilderFactory factory = null;
	private DocumentBuilder builder = null;
	private Document doc = null;
	/**
	 * Tag-to-url table filled by openService and read only by doRequest.
	 */
	private HashMap<String, String> urlMapping = new HashMap<String, String>();
	private LogService logService = null;
	private XConfigurationDocument configDocument = null;
	/**
	 * Either empty or ending with "."; it is put before config keys, so the prefix "pay" reads
	 * "pay.HttpService.urlMapping".
	 */
	private String configPrefix = "";

	/**
	 * Protected, so instances come from getInstance or a subclass; a bare instance has no config
	 * and an empty url table.
	 */
	protected HttpService() {
	}

	public LogService getLogService() {
		return logService;
	}

	public void setLogService(LogService logService) {
		this.logService = logService;
	}

	public XConfigurationDocument getConfigDocument() {
		return configDocument;
	}

	public void setConfigDocument(XConfigurationDocument configDocument) {
		this.configDocument = configDocument;
	}

	/**
	 * Returns null when no config document is given; otherwise it returns an instance whose url
	 * table has already been loaded.
	 */
	public static HttpService getInstance(String configPrefix,
			XConfigurationDocument configDocument, LogService logService) {
		if (configDocument == null) {
			return null;
		}
		HttpService httpService = new HttpService();
		// Null and "" both mean no prefix; "pay" becomes "pay.", so the prefix and the config key
		// never run together.
		configPrefix = configPrefix == null ? "" : configPrefix;
		if (!configPrefix.equals("")) {
			httpService.configPrefix = configPrefix + ".";
		} else {
			httpService.configPrefix = "";
		}
		httpService.setConfigDocument(configDocument);
		httpService.setLogService(logService);
		// openService reads from the config document at once, so the document must be set before
		// this call.
		httpService.openService();
		return httpService;
	}

	/**
	 * Drops the message when no log service is set, so calls that skip the getLogService check are
	 * still harmless.
	 */
	protected void doLog(int logType, int logLanguage, String logMessage) {
		if (logService != null) {
			logService.doLog(logType, logLanguage, logMessage);
		}
	}

	public void openService() {
		if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Parsing system http service url mapping list ......");
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 解析URL映射表 ......");
		}
		// The number of urlMapping entries that the config document reports sets the loop count;
		// with zero, the url table stays empty.
		int length = this.getConfigDocument().getChildLength(
				this.configPrefix + "HttpService.urlMapping");
		String tempString = "";
		String tempStringArray[] = null;
		for (int i = 0; i < length; i++) {
			// A single entry is read by the bare key, and several entries are read by indexed keys
			// such as "HttpService.urlMapping[2]".
			if (length == 1) {
				tempString = this.getConfigDocument().get(
						this.configPrefix + "HttpService.urlMapping");
			} else {
				tempString = this.getConfigDocument().get(
						this.configPrefix + "HttpService.urlMapping[" + i + "]");
			}
			// each entry has the form "tag@url"
			if ((tempString != null)
					&& (!tempString.equals(""))
					&& (tempString.indexOf("@") != -1)) {
				// The text before the first "@" becomes the tag and the next piece becomes the
				// url, so "order@U" maps order to U. Entries without "@" or with an empty text are
				// skipped.
				tempStringArray = tempString
						.split("@");
				if ((tempStringArray != null) && (tempStringArray.length >= 2)) {
					if (this.getLogService() != null) {
						doLog(LogService.LOG_TYPE_DEBUG,
								LogService.LOG_LANGUAGE_EN_US,
								"[HttpService] Url mapping (" + tempStringArray[0]
										+ "=" + tempStringArray[1]
										+ ")");
						doLog(LogService.LOG_TYPE_DEBUG,
								LogService.LOG_LANGUAGE_ZH_CN,
								"[HttpService] URL 映射（" + tempStringArray[0]
										+ "＝"
										+ tempStringArray[1]
										+ "）");
					}
					// When a tag appears twice, the later entry's url wins, because put replaces
					// the earlier value.
					this.urlMapping.put(tempStringArray[0],
							tempStringArray[1]);
				}
			}
		}
		if ((this.urlMapping == null) || (this.urlMapping.isEmpty())) {
			return;
		}
	}

	/**
	 * Parses the text into a DOM tree and writes it back out through reCreateXmlDocument, starting
	 * at the root element. Returns "" for empty input, an unknown encoding or any parse failure,
	 * after printing the stack trace.
	 */
	public String transferXmlDocument(String xdocument, String encoding) {
		String buffer = "";
		if ((xdocument == null) || (xdocument.equals(""))) {
			return buffer;
		}
		byte[] byteArray = null;
		// A null or empty encoding falls back to utf-8, both for turning the string into bytes and
		// for reading them back.
		if ((encoding == null) || (encoding.equals(""))) {
			encoding = "utf-8";
		}
		try {
			byteArray = xdocument.getBytes(encoding);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return buffer;
		}
		// The bytes are read in this encoding, whatever an XML declaration in the text names.
		InputSource inputStream = new InputSource(new ByteArrayInputStream(
				byteArray));
		inputStream.setEncoding(encoding);
		// Each call builds a new factory and replaces the factory, builder and doc fields.
		this.factory = DocumentBuilderFactory.newInstance();
		try {
			// External general entities, external parameter entities and external DTD loading are
			// switched off, so parsing reads nothing beyond the given text.
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			this.builder = this.factory.newDocumentBuilder();

			this.doc = this.builder.parse(inputStream);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return buffer;
		} catch (IOException e) {
			e.printStackTrace();
			return buffer;
		} catch (SAXException e) {
			e.printStackTrace();
			return buffer;
		}
		// normalize merges adjacent text nodes, so each run of text between tags reaches the
		// serializer as one node.
		this.doc.normalize();

		Element root = this.doc.getDocumentElement();

		if (root == null)
			return buffer;
		// Serialization starts at the root element, so nothing outside it, such as a prolog
		// comment, appears in the result, and no XML declaration is written.
		buffer = reCreateXmlDocument(root, "").toString();

		return buffer;
	}

	/**
	 * Children are serialized before their parent, so tempBuffer holds the children's output when
	 * the switch runs. Non-element wrappers pass through only their children's output, so
	 * comments, processing instructions and the doctype drop out.
	 * Text and attribute values are escaped, and CDATA is re-wrapped.
	 */
	private StringBuffer reCreateXmlDocument(Node node, String indent) {
		StringBuffer buffer = new StringBuffer();

		if (node == null) {
			return buffer;
		}
		StringBuffer tempBuffer = new StringBuffer();
		// Depth-first: all children are serialized before this node decides how to wrap them.
		for (Node child = node.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			tempBuffer.append(reCreateXmlDocument(child, indent));
		}
		int nodeType = node.getNodeType();

		switch (nodeType) {
		// Wrapper node types return their children's output unchanged and add no markup of their
		// own.
		case Node.DOCUMENT_NODE:
			buffer = tempBuffer;
			break;
		case Node.DOCUMENT_TYPE_NODE:
			buffer = tempBuffer;
			break;
		case Node.ATTRIBUTE_NODE:
			buffer = tempBuffer;
			break;
		case Node.DOCUMENT_FRAGMENT_NODE:
			buffer = tempBuffer;
			break;
		case Node.ENTITY_NODE:
			buffer = tempBuffer;
			break;
		case Node.NOTATION_NODE:
			buffer = tempBuffer;
			break;
		case Node.ENTITY_REFERENCE_NODE:
			buffer = tempBuffer;

			break;
		case Node.ELEMENT_NODE:
			// a <param name="x"> element is renamed to <x>
			String tempNodeName = "";
			String tempAttrName = "";
			String tempAttrValue = "";

			// The check is trimmed and case-insensitive, so <PARAM name="id"> is renamed too; the
			// new name is the name attribute's value as written, not lowercased.
			if (node.getNodeName().trim().toLowerCase().equals("param")) {
				for (int i = 0; (node.hasAttributes())
						&& (i < node.getAttributes().getLength()); i++) {
					tempAttrName = node.getAttributes().item(i).getNodeName();
					tempAttrValue = node.getAttributes().item(i).getNodeValue();
					if ((tempAttrName != null)
							&& (tempAttrName.trim().toLowerCase().equals("name"))) {
						tempNodeName = tempAttrValue;
						break;
					}
				}
			} else {
				// Other element names are trimmed and lowercased, so <UserId> becomes <userid> and
				// later map keys use lowercase names.
				tempNodeName = node.getNodeName().trim().toLowerCase();
			}
			buffer.append("<");
			buffer.append(tempNodeName);
			// A param element's attributes, including name itself, are not copied to the renamed
			// element.
			if (!node.getNodeName().trim().toLowerCase().equals("param")) {
				for (int i = 0; (node.hasAttributes())
						&& (i < node.getAttributes().getLength()); i++) {
					tempAttrName = node.getAttributes().item(i).getNodeName();
					tempAttrValue = node.getAttributes().item(i).getNodeValue();
					buffer.append(" ");
					buffer.append(tempAttrName);
					buffer.append("=\"");
					// Attribute names pass through as they are; only the values go through
					// XmlUtil.escape.
					buffer.append(XmlUtil.escape(tempAttrValue));
					buffer.append("\"");
				}
			}
			buffer.append(">");
			if (node.getNodeValue() != null) {
				buffer.append(node.getNodeValue().trim());
				buffer.append("\n");
			}
			// The children's output, already built in tempBuffer, goes between the opening and
			// closing tags.
			buffer.append(tempBuffer);
			buffer.append("</");
			buffer.append(tempNodeName);
			buffer.append(">");
			buffer.append(indent);
			break;
		case Node.CDATA_SECTION_NODE:
			// CDATA text is written unescaped inside a new CDATA wrapper, so characters such as <
			// keep their literal form.
			buffer.append("<![CDATA[");
			buffer.append(node.getNodeValue());
			buffer.append("]]>");
			buffer.append(tempBuffer);

			break;
		case Node.COMMENT_NODE:
			buffer = tempBuffer;

			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			buffer = tempBuffer;

			break;
		case Node.TEXT_NODE:
			// The parser has already decoded entities in text, so escaping here encodes them
			// again; &amp; in the input comes out as &amp;.
			buffer.append(XmlUtil.escape(node.getNodeValue()));

			break;
		default:
			buffer = tempBuffer;
		}

		return buffer;
	}

	/**
	 * Parses the rewritten reply, numbers repeated siblings, collects path entries and splits each
	 * into a key and a value. The map is stored in responseMapping as well as returned. Returns
	 * null for empty input, an unknown encoding or a parse failure, and in that case the field
	 * assignment below is skipped.
	 */
	public HashMap<String, String> transferXmlDocumentToList(
			String xdocument, String encoding) {
		if ((xdocument == null) || (xdocument.equals(""))) {
			return null;
		}
		byte[] byteArray = null;
		if ((encoding == null) || (encoding.equals(""))) {
			encoding = "utf-8";
		}
		try {
			byteArray = xdocument.getBytes(encoding);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return null;
		}
		// The bytes are read in this encoding, whatever an XML declaration in the text names.
		InputSource inputStream = new InputSource(new ByteArrayInputStream(
				byteArray));
		inputStream.setEncoding(encoding);
		this.factory = DocumentBuilderFactory.newInstance();
		try {
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			this.builder = this.factory.newDocumentBuilder();

			this.doc = this.builder.parse(inputStream);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		this.doc.normalize();

		Element root = this.doc.getDocumentElement();

		if (root == null)
			return null;

		// This must run before the path walk, because the serialno attributes it adds are what
		// give repeated siblings distinct keys.
		markDuplicateNode(root);

		ArrayList<String> valueList = new ArrayList<String>();
		// Starts with an empty path so the root element's name becomes the first segment, with "."
		// between levels.
		getXmlDocumentValueList(root, "",
				".", valueList);

		// entries look like "a.b[1].c#text[value]"
		String key = "";
		String value = "";
		HashMap<String, String> responseMapping = new HashMap<String, String>();
		for (int i = 0; i < valueList.size(); i++) {
			key = valueList.get(i);
			// When one element has several non-empty text pieces, as in <a>x<b/>y</a>, the later
			// piece replaces the earlier one, so a maps to y.
			if (key.indexOf("#text") != -1) {
				// For "resp.code#text[0]", "#text" starts at index 9; the value runs from index 15
				// to the last index minus one, giving "0", and the key is "resp.code".
				value = key.substring(
						key.indexOf("#text") + "#text[".length(),
						key.length() - 1);
				key = key.substring(0,
						key.indexOf("#text"));
				// whitespace around a CDATA section does not replace its text
				if ((!value.equals("")) || (!responseMapping.containsKey(key)))
					responseMapping.put(key, value);
			}
		}
		// Stored in the field too, so get and getChildMapping work after a direct call of this
		// method.
		this.responseMapping = responseMapping;
		return responseMapping;
	}

	// tags sibling elements sharing a name with a "serialno" attribute so their paths stay distinct
	private void markDuplicateNode(Node node) {
		if (node == null)
			return;
		// Only element nodes do work; every other type falls through to the recursion below, which
		// still visits their children.
		int nodetype = node.getNodeType();
		switch (nodetype) {
		case Node.ATTRIBUTE_NODE:
			break;
		case Node.ENTITY_REFERENCE_NODE:
			break;
		case Node.DOCUMENT_NODE:
			break;
		case Node.NOTATION_NODE:
			break;
		case Node.ENTITY_NODE:
			break;
		case Node.TEXT_NODE:
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			break;
		case Node.CDATA_SECTION_NODE:
			break;
		case Node.COMMENT_NODE:
			break;
		case Node.DOCUMENT_FRAGMENT_NODE:
			break;
		case Node.ELEMENT_NODE:
			NodeList nodeList = node.getChildNodes();
			if ((nodeList != null) && (nodeList.getLength() > 0)) {
				Node tempNode = null;
				// Groups element children by exact node name; text, comment and other non-element
				// children are skipped.
				HashMap<String, ArrayList<Node>> tempMapping = new HashMap<String, ArrayList<Node>>();
				for (int i = 0; i < nodeList.getLength(); i++) {
					tempNode = nodeList.item(i);
					if ((tempNode == null) || (tempNode.getNodeType() != Node.ELEMENT_NODE))
						continue;
					if (tempMapping.get(tempNode.getNodeName()) == null) {
						ArrayList<Node> tempNodeList = new ArrayList<Node>();
						tempNodeList.add(tempNode);
						tempMapping.put(tempNode.getNodeName(), tempNodeList);
					} else {
						tempMapping.get(tempNode.getNodeName())
								.add(tempNode);
					}
				}
				Set<String> keySet = tempMapping.keySet();
				Iterator<String> iterator = keySet.iterator();
				String key = "";
				ArrayList<Node> tempNodeList = null;
				while (iterator.hasNext()) {
					key = iterator.next();
					if ((key == null) || (key.equals("")))
						continue;
					tempNodeList = tempMapping.get(key);
					// A name used by only one child gets no serialno, so its path has no index:
					// one <item> gives "resp.item.id", while two give "resp.item[0].id" and
					// "resp.item[1].id".
					if ((tempNodeList == null) || (tempNodeList.size() <= 1)) {
						continue;
					}
					for (int j = 0; j < tempNodeList.size(); j++) {
						tempNode = tempNodeList.get(j);
						if (tempNode != null) {
							Attr tempAttr = tempNode.getOwnerDocument()
									.createAttribute(
											"serialno");
							// Numbers start at 0 and follow document order; any serialno attribute
							// already on these elements is replaced.
							tempAttr.setValue(j + "");
							((Element) tempNode).setAttributeNode(tempAttr);
						}
					}
				}
			}
			break;
		case Node.DOCUMENT_TYPE_NODE:
			break;
		default:
			break;
		}
		// Children are visited after this level has been numbered, so every element in the tree is
		// checked for repeated children.
		for (Node child = node.getFirstChild(); child != null; child = child
				.getNextSibling())
			markDuplicateNode(child);
	}

	/**
	 * Walks the tree depth-first and adds one "path#text[value]" entry for every text or CDATA node.
	 * Elements append their name to the path, with "." between levels, and a serialno attribute
	 * becomes a bracketed index. For example, <resp><item serialno="1"><id>7</id></item></resp>
	 * yields "resp.item[1].id#text[7]". The root element is always the first path segment. Text is
	 * trimmed, so whitespace between elements yields entries with an empty value.
	 */
	private void getXmlDocumentValueList(Node node, String pathLabel,
			String indent, ArrayList<String> valueList) {
		String buffer = "";
		if (node == null) {
			return;
		}
		if (pathLabel == null)
			pathLabel = "";
		if (indent == null)
			indent = ".";
		if (valueList == null)
			valueList = new ArrayList<String>();
		int nodeType = node.getNodeType();
		switch (nodeType) {
		case Node.DOCUMENT_NODE:
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			break;
		case Node.ENTITY_NODE:
			break;
		case Node.ELEMENT_NODE:
			String tempAttrName = "";
			String tempAttrValue = "";
			boolean flag = false;
			for (int i = 0; (node.hasAttributes())
					&& (i < node.getAttributes().getLength()); i++) {
				tempAttrName = node.getAttributes().item(i).getNodeName();
				tempAttrValue = node.getAttributes().item(i).getNodeValue();
				// The attribute name is matched trimmed and case-insensitively.
				if ((tempAttrName != null)
						&& (tempAttrName.trim().toLowerCase()
								.equals("serialno"))) {
					flag = true;
					break;
				}
			}
			// The separator is added only after a non-empty path, so the root element starts the
			// path without a leading ".".
			pathLabel = pathLabel.equals("") ? "" : pathLabel + indent;
			// tempAttrValue is used only when flag is set, and then it holds the serialno value,
			// so "1" turns item into "item[1]".
			if (flag)
				pathLabel = pathLabel + node.getNodeName() + "[" + tempAttrValue + "]";
			else {
				pathLabel = pathLabel + node.getNodeName();
			}
			break;
		case Node.DOCUMENT_TYPE_NODE:
			break;
		case Node.ENTITY_REFERENCE_NODE:
			break;
		case Node.ATTRIBUTE_NODE:
			break;
		case Node.NOTATION_NODE:
			break;
		case Node.DOCUMENT_FRAGMENT_NODE:
			break;
		case Node.COMMENT_NODE:
			break;
		case Node.CDATA_SECTION_NODE:
		case Node.TEXT_NODE:
			// CDATA and text share this case, so text inside and around a CDATA section produces
			// entries under the same path.
			buffer = pathLabel + "#text[" + node.getNodeValue().trim() + "]";
			valueList.add(buffer);
			break;
		default:
			break;
		}
		// pathLabel was changed only in this call's own copy, so each child extends its parent's
		// path and siblings never see each other's names.
		for (Node child = node.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			getXmlDocumentValueList(child, pathLabel, indent,
					valueList);
		}
	}

	/**
	 * A missing key, a null map or an empty map all give ""; values are trimmed, so a caller
	 * cannot tell an absent key from an empty element.
	 */
	public String get(String key) {
		if ((this.responseMapping == null) || (this.responseMapping.isEmpty())) {
			return "";
		}
		String value = this.responseMapping.get(key);
		value = value == null ? "" : value.trim();
		return value;
	}

	/**
	 * Returns every entry whose key starts with the given text, with that text cut off: with key
	 * "resp.item", "resp.item[0].id" becomes "[0].id". Returns null for an empty key or when no
	 * map exists, and an empty map when nothing matches.
	 */
	public HashMap<String, String> getChildMapping(String key) {
		if ((key == null) || (key.equals(""))) {
			return null;
		}
		if ((this.responseMapping == null) || (this.responseMapping.isEmpty())) {
			return null;
		}
		HashMap<String, String> childMapping = new HashMap<String, String>();
		Set<String> keySet = this.responseMapping.keySet();
		Iterator<String> iterator = keySet.iterator();
		String tempKey = "";
		String value = "";
		while (iterator.hasNext()) {
			tempKey = iterator.next();
			if ((tempKey == null) || (tempKey.equals("")))
				continue;
			// The match is a plain textual prefix, not a path comparison; getChildLength appends
			// "." so that only keys below the parent path match.
			if (tempKey.startsWith(key)) {
				value = this.responseMapping.get(tempKey);
				tempKey = tempKey.substring(key.length());
				childMapping.put(tempKey, value);
			}
		}
		return childMapping;
	}

	/**
	 * Counts distinct child names under a path. For "resp.item", realKey is "item" and the parent
	 * is "resp"; keys "item[0].id" and "item[1].id" give first segments "item[0]" and "item[1]",
	 * so the result is 2. A single unnumbered item gives 1, and no map gives 0.
	 */
	public int getChildLength(String key) {
		if ((key == null) || (key.equals("")))
			return 0;
		String realKey = "";
		// Without a ".", the whole key serves as both the parent path and the name prefix.
		if (key.indexOf(".") != -1) {
			realKey = key.substring(
					key.lastIndexOf(".") + 1,
					key.length());
			key = key.substring(0,
					key.lastIndexOf("."));
		} else {
			realKey = key;
		}
		HashMap<String, String> childMapping = getChildMapping(key
				+ ".");
		// no response has been mapped yet
		if (childMapping == null)
			return 0;
		Iterator<String> keyIt = childMapping.keySet().iterator();
		Set<String> childNames = new HashSet<String>();
		while(keyIt.hasNext()){
			String s = keyIt.next();
			// Only the first segment of each child key counts, so several fields under one
			// numbered item add just one name to the set.
			if(s.contains(".")){
				s = s.substring(0, s.indexOf("."));
				if(s.startsWith(realKey))
					childNames.add(s);
			}else{
				if(s.startsWith(realKey)){
					childNames.add(s);
				}
			}
		}
		return childNames.size();
	}

	public String getOrgResponse() {
		return orgResponse;
	}

	public String getTransferedResponse() {
		return transferedResponse;
	}

	/**
	 * Posts requestXml to the given url and stores the reply in the fields. Returns early, without
	 * touching any state, when the url or requestXml is empty. Any exception during the exchange
	 * or the transfer clears orgResponse, transferedResponse and responseMapping.
	 */
	public void doRemoteRequest(String url, String requestXml,
			String urlEncoding, boolean cookiesTracing, int connectTimeout,
			int readTimeout, boolean doTransfer) {
		if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Receive remote request at : "
							+ System.currentTimeMillis());
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 开始远程链接请求："
							+ System.currentTimeMillis());
		}
		if ((url != null) && (!url.equals(""))) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request url : " + url);
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 远程链接地址：" + url);
			}
		} else {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote url doesn't exist , request denied .");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 远程链接地址不存在，拒绝请求。");
			}
			return;
		}
		if ((requestXml != null) && (!requestXml.equals(""))) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request xml : (" + requestXml + ") ");
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求XML文档：(" + requestXml + ") ");
			}
		} else {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Request xml document doesn't exist , request denied .");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求XML文档不存在，拒绝请求。");
			}
			return;
		}
		if ((urlEncoding != null) && (!urlEncoding.equals(""))) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request url encoding : "
								+ urlEncoding);
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求编码类型 ：" + urlEncoding);
			}
		} else {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request url encoding , set default : UTF-8 .");
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求编码类型，设置为默认值 ：UTF-8 。");
			}
			urlEncoding = "utf-8";
		}
		// Timeouts below 10000 ms, including zero and negative values, are raised to 10000; so
		// 3000 becomes 10000, while 20000 is kept.
		if (connectTimeout < 10000) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request connection timeout , set default : 10000 ms .");
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求连接超时，设置为默认值 ：10000 毫秒 。");
			}
			connectTimeout = 10000;
		} else if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Remote request connection timeout : "
							+ connectTimeout + " ms .");
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 请求连接超时 ：" + connectTimeout + " 毫秒。");
		}
		if (readTimeout < 10000) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request read timeout , set default : 10000 ms .");
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求读写超时，设置为默认值 ：10000 毫秒 。");
			}
			readTimeout = 10000;
		} else if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Remote request read timeout : " + readTimeout
							+ " ms .");
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 请求读写超时 ：" + readTimeout + " 毫秒。");
		}
		this.transferFlag = doTransfer;
		if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Response transfer flag : " + doTransfer);
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 返回数据转换标识：" + doTransfer);
		}
		try {
			this.httpRequest.setConnectTimeout(connectTimeout);
			this.httpRequest.setReadTimeout(readTimeout);
			this.httpRequest.setCookiesTracing(cookiesTracing);
			this.httpRequest.setCookiesManager(this.cookieManager);
			this.httpRequest.setLocation(url);
			// The XML travels as the form parameter named "xml" of a POST, and the request is
			// encoded as utf-8.
			this.httpRequest.setMethod("POST");
			this.httpRequest
					.setUrlEncoding("utf-8");
			this.httpRequest
					.setHttpRequestProperties(this.httpRequestProperties);
			this.httpRequest
					.setHttpRequestParamaters(this.httpRequestParamaters);
			// Redirects are not followed, so a redirect reply is what gets stored.
			this.httpRequest.setRedirectFollow(false);
			this.httpRequestParamaters.addHttpRequestParamater(
					"xml", requestXml);
			this.httpRequestProperties.addHttpRequestProperty(
					"Referer", url);

			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Before remote request at : "
							+ System.currentTimeMillis());
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 开始执行链接请求："
							+ System.currentTimeMillis());

			HttpResponse httpResponse = this.connector
					.connect(this.httpRequest);

			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] After remote request at : "
							+ System.currentTimeMillis());
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 结束执行链接请求："
							+ System.currentTimeMillis());

			// The body is read in the charset the response declares, which re-parsing uses too.
			this.orgResponse = httpResponse.getHttpResponseContent()
					.getHttpResponseStringContent();
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote response : (" + this.orgResponse
								+ ") ");
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求返回数据：(" + this.orgResponse + ") ");
			}
			// Only a reply whose simple content type is "xml" (in any case) is rewritten and
			// mapped; other replies are kept only as raw text.
			if ((httpResponse.getHttpResponseContent() != null)
					&& (httpResponse.getHttpResponseContent()
							.getSimpleContentType()
							.equalsIgnoreCase("xml"))) {
				// Returning here skips the rewrite and the closing timing log.
				if (!this.transferFlag) {
					return;
				}
				String encoding = httpResponse.getHttpResponseContent()
						.getContentEncoding();
				// The reply's declared content encoding is used for both parsing passes, with
				// utf-8 when none is declared.
				encoding = (encoding != null) && (!encoding.equals("")) ? encoding
						: "utf-8";
				this.transferedResponse = transferXmlDocument(
						this.orgResponse, encoding);
				// This parses the rewritten text, not the raw body, so keys use lowercase names
				// and renamed param elements. If the rewrite failed and returned "", this returns
				// null and responseMapping becomes null.
				this.responseMapping = transferXmlDocumentToList(
						this.transferedResponse, encoding);
				if (this.getLogService() != null) {
					doLog(LogService.LOG_TYPE_DEBUG,
							LogService.LOG_LANGUAGE_EN_US,
							"[HttpService] Transfered response : ("
									+ this.transferedResponse + ") ");
					doLog(LogService.LOG_TYPE_DEBUG,
							LogService.LOG_LANGUAGE_ZH_CN,
							"[HttpService] 转换返回数据：(" + this.transferedResponse
									+ ") ");
				}
			}

			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] After do transfer at : "
							+ System.currentTimeMillis());
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 结束返回数据转换："
							+ System.currentTimeMillis());

		} catch (Exception e) {
			// A failed request leaves no results of an earlier one to be read.
			this.orgResponse = "";
			this.transferedResponse = "";
			this.responseMapping = null;
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as doRemoteRequest, but the target url is looked up by tag in the table that
	 * openService filled.
	 */
	public void doRequest(String urlTag, String requestXml,
			String urlEncoding, boolean cookiesTracing, int connectTimeout,
			int readTimeout, boolean doTransfer) {
		if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Receive remote request at : "
							+ System.currentTimeMillis());
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 开始远程链接请求："
							+ System.currentTimeMillis());
		}
		if ((urlTag != null) && (!urlTag.equals(""))) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request url tag : " + urlTag);
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 远程链接标签：" + urlTag);
			}
		} else {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote url tag doesn't exist , request denied .");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 远程链接标签不存在，拒绝请求。");
			}
			return;
		}
		// A tag that openService did not load gives null here, and the request is refused with
		// only a warning.
		String url = this.urlMapping.get(urlTag);
		if ((url != null) && (!url.equals(""))) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request url : " + url);
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 远程链接地址：" + url);
			}
		} else {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote url doesn't exist , request denied .");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 远程链接地址不存在，拒绝请求。");
			}
			return;
		}
		if ((requestXml != null) && (!requestXml.equals(""))) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request xml : (" + requestXml + ") ");
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求XML文档：(" + requestXml + ") ");
			}
		} else {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Request xml document doesn't exist , request denied .");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求XML文档不存在，拒绝请求。");
			}
			return;
		}
		if ((urlEncoding != null) && (!urlEncoding.equals(""))) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request url encoding : "
								+ urlEncoding);
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求编码类型 ：" + urlEncoding);
			}
		} else {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request url encoding , set default : UTF-8 .");
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求编码类型，设置为默认值 ：UTF-8 。");
			}
			urlEncoding = "utf-8";
		}
		if (connectTimeout < 10000) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request connection timeout , set default : 10000 ms .");
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求连接超时，设置为默认值 ：10000 毫秒 。");
			}
			connectTimeout = 10000;
		} else if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Remote request connection timeout : "
							+ connectTimeout + " ms .");
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 请求连接超时 ：" + connectTimeout + " 毫秒。");
		}
		if (readTimeout < 10000) {
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote request read timeout , set default : 10000 ms .");
				doLog(LogService.LOG_TYPE_WARN,
						LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求读写超时，设置为默认值 ：10000 毫秒 。");
			}
			readTimeout = 10000;
		} else if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Remote request read timeout : " + readTimeout
							+ " ms .");
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 请求读写超时 ：" + readTimeout + " 毫秒。");
		}
		// From here on, the checks, the request setup and the transfer match doRemoteRequest line
		// for line.
		this.transferFlag = doTransfer;
		if (this.getLogService() != null) {
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Response transfer flag : " + doTransfer);
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 返回数据转换标识：" + doTransfer);
		}
		try {
			this.httpRequest.setConnectTimeout(connectTimeout);
			this.httpRequest.setReadTimeout(readTimeout);
			this.httpRequest.setCookiesTracing(cookiesTracing);
			this.httpRequest.setCookiesManager(this.cookieManager);
			this.httpRequest.setLocation(url);
			this.httpRequest.setMethod("POST");
			this.httpRequest
					.setUrlEncoding("utf-8");
			this.httpRequest
					.setHttpRequestProperties(this.httpRequestProperties);
			this.httpRequest
					.setHttpRequestParamaters(this.httpRequestParamaters);
			this.httpRequest.setRedirectFollow(false);
			this.httpRequestParamaters.addHttpRequestParamater(
					"xml", requestXml);
			this.httpRequestProperties.addHttpRequestProperty(
					"Referer", url);

			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] Before remote request at : "
							+ System.currentTimeMillis());
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 开始执行链接请求："
							+ System.currentTimeMillis());

			HttpResponse httpResponse = this.connector
					.connect(this.httpRequest);

			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] After remote request at : "
							+ System.currentTimeMillis());
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 结束执行链接请求："
							+ System.currentTimeMillis());

			this.orgResponse = httpResponse.getHttpResponseContent()
					.getHttpResponseStringContent();
			if (this.getLogService() != null) {
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
						"[HttpService] Remote response : (" + this.orgResponse
								+ ") ");
				doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
						"[HttpService] 请求返回数据：(" + this.orgResponse + ") ");
			}
			if ((httpResponse.getHttpResponseContent() != null)
					&& (httpResponse.getHttpResponseContent()
							.getSimpleContentType()
							.equalsIgnoreCase("xml"))) {
				if (!this.transferFlag) {
					return;
				}
				String encoding = httpResponse.getHttpResponseContent()
						.getContentEncoding();
				encoding = (encoding != null) && (!encoding.equals("")) ? encoding
						: "utf-8";
				this.transferedResponse = transferXmlDocument(
						this.orgResponse, encoding);

				// As in doRemoteRequest, an empty rewrite result makes this return null, which
				// leaves responseMapping null.
				this.responseMapping = transferXmlDocumentToList(
						this.transferedResponse, encoding);
				if (this.getLogService() != null) {
					doLog(LogService.LOG_TYPE_DEBUG,
							LogService.LOG_LANGUAGE_EN_US,
							"[HttpService] Transfered response : ("
									+ this.transferedResponse + ") ");
					doLog(LogService.LOG_TYPE_DEBUG,
							LogService.LOG_LANGUAGE_ZH_CN,
							"[HttpService] 转换返回数据：(" + this.transferedResponse
									+ ") ");
				}
			}

			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US,
					"[HttpService] After do transfer at : "
							+ System.currentTimeMillis());
			doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN,
					"[HttpService] 结束返回数据转换："
							+ System.currentTimeMillis());

		} catch (Exception e) {
			// A failed request leaves no results of an earlier one to be read.
			this.orgResponse = "";
			this.transferedResponse = "";
			this.responseMapping = null;
			e.printStackTrace();
		}
	}
}
