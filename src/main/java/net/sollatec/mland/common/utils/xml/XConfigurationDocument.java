/*
 * Turns an XML configuration string into a flat map from dotted element paths to trimmed text, and
 * answers lookups against that map. getInstance first rewrites the input through
 * transferXmlDocument, where xconfiguration and xparam elements are renamed to their name
 * attribute and other tags are lower-cased. It then parses that rewritten text again with
 * transferXmlDocumentToList. That second pass numbers repeated sibling elements with a serialno
 * attribute, walks the tree collecting path#text[value] strings, and splits them into map entries.
 * get, getChildMapping and getChildLength only read the resulting requestMapping, while the parser
 * fields are replaced by every parse call on the instance.
 */
package net.sollatec.mland.common.utils.xml;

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

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * @title	:	xConfiguration文档转换类
 **/

public class XConfigurationDocument {
	/**
	 * Parser objects are recreated on every call to transferXmlDocument or
	 * transferXmlDocumentToList; doc holds the tree of the latest parse, which markDuplicateNode
	 * changes in place.
	 */
	private DocumentBuilderFactory factory = null;
	private DocumentBuilder builder = null;
	private Document doc = null;
	
	/**
	 * Raw input exactly as passed to getInstance.
	 */
	private String xConfigurationDocument = "";
	/**
	 * Rewritten XML from transferXmlDocument, from which requestMapping is built.
	 */
	private String transferedConfigurationDocument = "";
	/**
	 * Dotted element path such as Req.Item[1] mapped to its text; filled only by getInstance and
	 * read by get, getChildMapping and getChildLength.
	 */
	private HashMap<String, String> requestMapping = new HashMap<String, String>();
	
	/**
	 * Leaves requestMapping empty, so get returns "" and getChildMapping returns null unless the
	 * fields are filled as getInstance does.
	 */
	protected XConfigurationDocument() {
		
	}
	
	/**
	 * Returns null instead of throwing whenever the input is null or empty, cannot be parsed, or
	 * yields no text entries, so a caller gets either a fully built instance or null.
	 */
	public static XConfigurationDocument getInstance(String xConfigurationDocument) {
		
		if((xConfigurationDocument == null) || (xConfigurationDocument.equals(""))) {
			return null;
		}
		
		XConfigurationDocument document = new XConfigurationDocument();
		
		document.xConfigurationDocument = xConfigurationDocument;
		
		// The map is built from this rewritten text, not the raw input, so keys use the renamed
		// tags: <xconfiguration name="Req"><xparam name="Id">7</xparam></xconfiguration> becomes
		// <Req><Id>7</Id></Req> and then the key Req.Id with value 7.
		document.transferedConfigurationDocument = document.transferXmlDocument(xConfigurationDocument, "utf-8");
		
		if((document.transferedConfigurationDocument == null) || (document.transferedConfigurationDocument.equals(""))) {
			return null;
		}
		
		document.requestMapping = document.transferXmlDocumentToList(document.transferedConfigurationDocument, "utf-8");
	
		if((document.requestMapping == null) || (document.requestMapping.isEmpty())) {
			return null;
		}
		
		return document;
	}

	/**
	 * 根据传入的xml文档字符串、编码方式，返回格式化后的xml文档字符串
	 * @param xdocument
	 * @param encoding
	 */
	public String transferXmlDocument(String xdocument, String encoding) {
		String buffer = "";
		if((xdocument == null) || (xdocument.equals(""))) {
			return buffer;
		}
		
		byte[] byteArray = null;
		
		try {
			byteArray = xdocument.getBytes(encoding);
			
			// 将UTF-8的BOM字节替换为空格
			if((byteArray != null) && (byteArray.length > 3)) {
				// Each of the first three bytes is checked on its own, so a UTF-8 byte-order mark
				// becomes three spaces that the trim below removes; the text is decoded as UTF-8
				// whatever encoding was passed, and inputs of three bytes or fewer skip this step.
				if(byteArray[0] == -17) byteArray[0] = 32;
				if(byteArray[1] == -69) byteArray[1] = 32;
				if(byteArray[2] == -65) byteArray[2] = 32;
				
				String temp = new String(byteArray, "utf-8");
				temp = temp.trim();
				byteArray = temp.getBytes(encoding);
			}
		}catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			
			return buffer;
		}
		
		InputSource inputStream = new InputSource(new ByteArrayInputStream(byteArray));
		// Tells the parser to decode the bytes with the same encoding used by getBytes above.
		inputStream.setEncoding(encoding);
		
		factory = DocumentBuilderFactory.newInstance();

		try {
			// 禁止加载外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			builder = factory.newDocumentBuilder();
			
			doc = builder.parse(inputStream);
		
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
			
			return buffer;
		
		}catch (IOException e) {
			e.printStackTrace();
			
			return buffer;
		
		}catch (SAXException e) {
			e.printStackTrace();
			
			return buffer;
		}
		
		// Merges adjacent text nodes, so each run of text under an element is read as one text
		// node.
		doc.normalize();
		
		Element root = doc.getDocumentElement();
		
		if(root == null) {
			return buffer;
		}
		
		// Passes an empty indent, which the recursion keeps unchanged.
		buffer = this.reCreateXmlDocument(root, "").toString();
		
		return buffer;
	}
	
	/**
	 * 将xml数据重新格式化
	 * @param node
	 * @param indent
	 */
	private StringBuffer reCreateXmlDocument(Node node, String indent) {
		StringBuffer buffer = new StringBuffer();
		
		if(node == null) {
			return buffer;
		}
		
		StringBuffer tempBuffer = new StringBuffer();
		Node child = node.getFirstChild();
		while(child != null) {
			tempBuffer.append(this.reCreateXmlDocument(child, indent));
			child = child.getNextSibling();
		}
		
		int nodeType = node.getNodeType();
		
		switch(nodeType) {
		case Node.DOCUMENT_NODE:{
			buffer = tempBuffer;
			break;
		}
		case Node.DOCUMENT_TYPE_NODE:{
			buffer = tempBuffer;
			break;
		}
		case Node.DOCUMENT_FRAGMENT_NODE:{
			buffer = tempBuffer;
			break;
		}
		/*
		 * 特殊处理的case分支，其中包含取出标签中属性的值
		 */
		case Node.ELEMENT_NODE:{
			String tempNodeName = "";
			String tempAttrName = "";
			String tempAttrValue = "";
			// For xconfiguration and xparam, matched ignoring case and surrounding spaces, the tag
			// becomes the value of the first attribute called name, keeping that value's case;
			// other elements keep their own name, trimmed and lower-cased.
			if(node.getNodeName().trim().toLowerCase().equals("xparam") || node.getNodeName().trim().toLowerCase().equals("xconfiguration")) {
				for(int i = 0; (node.hasAttributes()) && (i < node.getAttributes().getLength());i++) {
					tempAttrName = node.getAttributes().item(i).getNodeName();
					tempAttrValue = node.getAttributes().item(i).getNodeValue();
					if((tempAttrName != null) && (tempAttrName.trim().toLowerCase().equals("name"))) {
						tempNodeName = tempAttrValue;
						break;
					}
				}
			}else {
				tempNodeName = node.getNodeName().trim().toLowerCase();
			}
			
			buffer.append("<").append(tempNodeName);
			
			// Attributes are copied, escaped, only onto elements that were not renamed;
			// xconfiguration and xparam drop all their attributes, including name.
			if(!node.getNodeName().trim().toLowerCase().equals("xparam") && !node.getNodeName().trim().toLowerCase().equals("xconfiguration")) {
				for(int i = 0; (node.hasAttributes()) && (i < node.getAttributes().getLength());i++) {
					tempAttrName = node.getAttributes().item(i).getNodeName();
					tempAttrValue = node.getAttributes().item(i).getNodeValue();
					
					buffer.append(" ").append(tempAttrName).append("=\"").append(XmlUtil.escape(tempAttrValue)).append("\"");
				}
			}
			
			buffer.append(">");
			
			if(node.getNodeValue() != null) {
				buffer.append(node.getNodeValue().trim()).append("\n");
			}
			
			buffer.append(tempBuffer);
			
			// The indent appended after the closing tag is always the empty string passed in from
			// transferXmlDocument.
			buffer.append("</").append(tempNodeName).append(">").append(indent);
			
			break;
		}
		case Node.TEXT_NODE:{
			// The DOM returns text unescaped, so it is escaped again here; CDATA content below is
			// written raw inside its section.
			buffer.append(XmlUtil.escape(node.getNodeValue()));
			break;
		}
		case Node.COMMENT_NODE:{
			buffer = tempBuffer;
			break;
		}
		case Node.CDATA_SECTION_NODE:{
			buffer.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
			buffer.append(tempBuffer);
			break;
		}
		case Node.PROCESSING_INSTRUCTION_NODE:{
			buffer = tempBuffer;
			break;
		}
		case Node.ATTRIBUTE_NODE:{
			buffer = tempBuffer;
			break;
		}
		case Node.ENTITY_NODE:{
			buffer = tempBuffer;
			break;
		}
		case Node.ENTITY_REFERENCE_NODE:{
			buffer = tempBuffer;
			break;
		}
		case Node.NOTATION_NODE:{
			buffer = tempBuffer;
			break;
		}
		default :{
			buffer = tempBuffer;
			break;
		}
		}
		
		return buffer;
	}
	
	/**
	 * 根据传入的xml文档字符串、编码方式，返回map对象
	 * @param xdocument
	 * @param encoding
	 * @return
	 */
	public HashMap<String, String> transferXmlDocumentToList(String xdocument, String encoding) {
		if((xdocument == null) || (xdocument.equals(""))) {
			return null;
		}
		
		byte[] byteArray = null;
		
		try {
			byteArray = xdocument.getBytes(encoding);
			
			// 将UTF-8的BOM字节替换为空格
			if((byteArray != null) && (byteArray.length > 3)) {
				if(byteArray[0] == -17) byteArray[0] = 32;
				if(byteArray[1] == -69) byteArray[1] = 32;
				if(byteArray[2] == -65) byteArray[2] = 32;
				
				String temp = new String(byteArray, "utf-8");
				temp = temp.trim();
				byteArray = temp.getBytes(encoding);
			}
		}catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			
			return null;
		}
		
		InputSource inputStream = new InputSource(new ByteArrayInputStream(byteArray));
		inputStream.setEncoding(encoding);
		
		factory = DocumentBuilderFactory.newInstance();

		try {
			// 禁止加载外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			builder = factory.newDocumentBuilder();
			
			doc = builder.parse(inputStream);
		
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
			
			return null;
		
		}catch (IOException e) {
			e.printStackTrace();
			
			return null;
		
		}catch (SAXException e) {
			e.printStackTrace();
			
			return null;
		}
		
		doc.normalize();
		
		Element root = doc.getDocumentElement();
		
		if(root == null) {
			return null;
		}
		
		// Has to run before getXmlDocumentValueList, which reads the serialno attributes this adds
		// to the DOM.
		this.markDuplicateNode(root);
		
		ArrayList<String> valueList = new ArrayList<String>();
		
		this.getXmlDocumentValueList(root, "", ".", valueList);
		
		String key = "";
		String value = "";
		
		HashMap<String, String> responseMapping = new HashMap<String, String>();
		
		for(int i = 0; i < valueList.size(); i++) {
			key = valueList.get(i);
			if(key.indexOf("#text") != -1) {
				// For the entry "Req.Item[1]#text[b]" the value starts after "#text[" and stops
				// before the final "]", giving b, and the key is Req.Item[1]; the split uses the
				// first "#text" in the entry.
				value = key.substring(key.indexOf("#text") + "#text[".length(), key.length() - 1);
				key = key.substring(0, key.indexOf("#text"));
				
				// A later entry for the same path replaces an earlier one, so an element with
				// several text nodes keeps only the last one; whitespace does not replace text.
				if(!value.equals("") || !responseMapping.containsKey(key)) {
					responseMapping.put(key, value);
				}
			}
		}
		
		return responseMapping;
	}

	
	/**
	 * 标记相同的接点
	 * @param node
	 */
	private void markDuplicateNode(Node node) {
		if(node == null) {
			return;
		}
		
		int nodetype = node.getNodeType();
		
		switch(nodetype) {
			
			/*
			 * 处理节点
			 */
		case Node.ELEMENT_NODE:{
			
			// 首先取出所有子节点
			NodeList nodeList = node.getChildNodes();
			
			// 如果子节点不为空，且长度大于0，进行下一步操作
			if((nodeList != null) && (nodeList.getLength() > 0)) {
				Node tempNode = null;
				
				// 临时缓存Map
				HashMap<String, ArrayList<Node>> tempMapping = new HashMap<String, ArrayList<Node>>();
				
				// 处理节点列表，这里将同名节点分开，全部放到list中
				for(int i = 0; i < nodeList.getLength(); i++) {
					tempNode = nodeList.item(i);
					
					// 只取出类型为元素的节点
					if(tempNode != null && tempNode.getNodeType() == Node.ELEMENT_NODE) {
						if(tempMapping.get(tempNode.getNodeName()) == null) {
							ArrayList<Node> tempNodeList = new ArrayList<Node>();
							tempNodeList.add(tempNode);
							tempMapping.put(tempNode.getNodeName(), tempNodeList);
						}else {
							tempMapping.get(tempNode.getNodeName()).add(tempNode);
						}
					}
				}
				
				// HashMap iteration order does not affect the numbers, because each group's list
				// keeps document order.
				Set keySet = tempMapping.keySet();
				Iterator iterator = keySet.iterator();
				String key = "";
				ArrayList<Node> tempNodeList = null;
				
				while(iterator.hasNext()) {
					key = (String)iterator.next();
					if((key == null) || (key.equals(""))) {
						continue;
					}

					tempNodeList = tempMapping.get(key);
					
					if(tempNodeList == null || tempNodeList.size() <= 1 ) {
						continue;
					}
				    
					/**
					 * 给子节点加属性编号
					 */
					for(int j = 0; j < tempNodeList.size(); j++) {
						
						tempNode = tempNodeList.get(j);
						if(tempNode != null) {
							Attr tempAttr = tempNode.getOwnerDocument().createAttribute("serialno");
							tempAttr.setValue(j + "");
							((Element)tempNode).setAttributeNode(tempAttr);
						}
					}
					
				}
				
			}
			
			break;
		}
		
		default :
			break;
		}
		
		Node child = node.getFirstChild();
		while(child != null) {
			this.markDuplicateNode(child);
			child = child.getNextSibling();
		}
	}

	/**
	 * 构建Map的有效键值对
	 * @param node
	 * @param pathLabel
	 * @param indent
	 * @param valueList
	 */
	private void getXmlDocumentValueList(Node node, String pathLabel, String indent, ArrayList<String> valueList) {
		
		String buffer = "";
		
		if(node == null) {
			return;
		}
		
		if(pathLabel == null) {
			pathLabel = "";
		}
		
		if(indent == null) {
			indent = ".";
		}
		
		if(valueList == null) {
			valueList = new ArrayList<String>();
		}
		
		int nodeType = node.getNodeType();
		
		switch(nodeType) {
		case Node.DOCUMENT_NODE:{
			break;
		}
		case Node.DOCUMENT_TYPE_NODE:{
			break;
		}
		case Node.DOCUMENT_FRAGMENT_NODE:{
			break;
		}
		/*
		 * 特殊处理的case分支，其中包含取出标签中属性的值
		 */
		case Node.ELEMENT_NODE:{
			String tempAttrName = "";
			String tempAttrValue = "";
			boolean flag = false;
			
			for(int i = 0; (node.hasAttributes()) && (i < node.getAttributes().getLength());i++) {
				tempAttrName = node.getAttributes().item(i).getNodeName();
				tempAttrValue = node.getAttributes().item(i).getNodeValue();
				
				// On a match, tempAttrValue keeps the serialno value after the break; without a
				// match its value is not used.
				if((tempAttrName != null) && (tempAttrName.trim().toLowerCase().equals("serialno"))) {
					flag = true;
					break;
				}
			}
			
			// The root starts the path with no separator. For
			// <Req><Item>a</Item><Item>b</Item></Req> this gives Req.Item[0] and Req.Item[1], and
			// whitespace between the tags adds Req#text[], which maps Req to an empty value.
			pathLabel = pathLabel.equals("") ? "" : pathLabel + indent;
			
			if(flag) {
				pathLabel += node.getNodeName() + "[" + tempAttrValue + "]";
			}else {
				pathLabel += node.getNodeName();
			}
			
			break;
		}
		case Node.TEXT_NODE:{
			// Whitespace-only text becomes an empty value, which the map keeps only when no other
			// entry for that path exists.
			buffer = pathLabel + "#text[" + node.getNodeValue().trim() + "]";
			valueList.add(buffer);
			break;
		}
		case Node.COMMENT_NODE:{
			break;
		}
		case Node.CDATA_SECTION_NODE:{
			buffer = pathLabel + "#text[" + node.getNodeValue().trim() + "]";
			valueList.add(buffer);
			break;
		}
		case Node.PROCESSING_INSTRUCTION_NODE:{
			break;
		}
		case Node.ATTRIBUTE_NODE:{
			break;
		}
		case Node.ENTITY_NODE:{
			break;
		}
		case Node.ENTITY_REFERENCE_NODE:{
			break;
		}
		case Node.NOTATION_NODE:{
			break;
		}
		default :{
			break;
		}
		}
		
		Node child = node.getFirstChild();
		while(child != null) {
			this.getXmlDocumentValueList(child, pathLabel, indent, valueList);
			
			child = child.getNextSibling();
		}
	}
	
	/**
	 * 根据key返回值
	 * @param key
	 * @return String
	 */
	public String get(String key) {
		if((requestMapping == null) || (requestMapping.isEmpty())) {
			return "";
		}
		
		String value = requestMapping.get(key);
		
		value = (value == null) ? "" : value;
		
		return value;
	}
	
	/**
	 * 返回子分支map
	 * @param key
	 * @return HashMap<String, String>
	 */
	public HashMap<String, String> getChildMapping(String key) {
		if((key == null) || (key.equals(""))) {
			return null;
		}
		
		if((requestMapping == null) || (requestMapping.isEmpty())) {
			return null;
		}
		
		HashMap<String, String> childMapping = new HashMap<String, String>();
		Set keySet = requestMapping.keySet();
		Iterator iterator = keySet.iterator();
		
		String tempKey = "";
		String value = "";
		
		while(iterator.hasNext()) {
			tempKey = (String)iterator.next();
			
			if((tempKey != null) && (!tempKey.equals("")) && (tempKey.startsWith(key))) {
			
				value = requestMapping.get(tempKey);
				
				tempKey = tempKey.substring(key.length());
				
				childMapping.put(tempKey, value);
			}
		}
		
		return childMapping;
	}
	
	/**
	 * 返回子的标签个数
	 * @param key
	 * @return int
	 */
	public int getChildLength(String key) {
		int length = 0;
		if((key == null) || (key.equals(""))) {
			return length;
		}
		
		String realKey = "";
		// Without a dot, key is both the parent and the name prefix, so "Req" looks under "Req."
		// for names starting with Req.
		if(key.indexOf(".") != -1) {
		
			realKey = key.substring(key.lastIndexOf(".") + 1, key.length());
			key = key.substring(0, key.lastIndexOf("."));
		
		}else {
		
			realKey = key;
		}
		
		HashMap<String, String> childMapping = this.getChildMapping(key + ".");
		
		Iterator<String> keyIt = childMapping.keySet().iterator();

		Set<String> childNames = new HashSet<String>();

		while (keyIt.hasNext()) {
			
			String s = keyIt.next();
			if (s.contains(".")) {
				
				s = s.substring(0, s
						.indexOf("."));
				
				if (s.startsWith(realKey)) {
				
					childNames.add(s);
				}
			} else {
				// Single-segment child keys containing @ are not counted.
				if (s.contains("@")) {
					continue;
				}
				if (s.startsWith(realKey)) {
					childNames.add(s);
				}
			}
		}
		
		length = childNames.size();
		
		return length;
	}
	
	/**
	 * Returns the raw input given to getInstance.
	 */
	public String getXConfigurationDocument() {
		return xConfigurationDocument;
	}

	private void setXConfigurationDocument(String xConfigurationDocument) {
		this.xConfigurationDocument = xConfigurationDocument;
	}

	/**
	 * Returns the rewritten XML that requestMapping was built from.
	 */
	public String getTransferedXConfigurationDocument() {
		return transferedConfigurationDocument;
	}

	private void setTransferedXConfigurationDocument(String transferedConfigurationDocument) {
		this.transferedConfigurationDocument = transferedConfigurationDocument;
	}
	
}
