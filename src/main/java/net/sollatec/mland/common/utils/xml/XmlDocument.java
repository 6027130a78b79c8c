/*
 * Parses an XML request string into a flat map from dotted element paths to trimmed text, and
 * answers lookups on that map. getInstance first rewrites the input through a DOM parse: element
 * names are lowercased, each param element is renamed to its name attribute, and comments and
 * processing instructions are dropped. It then parses that rewritten text again, numbers
 * same-named sibling elements with a serialno attribute, and walks the tree into path#text[value]
 * entries that are split into the map. The factory, builder and doc fields are overwritten by
 * every parse, so both parsing methods share them. get, getChildMapping, getChildTagList and
 * getChildLength read requestMapping only.
 */
package net.sollatec.mland.common.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.XMLConstants;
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

public class XmlDocument {
	
	/**
	 * Recreated by each call of transferXmlDocument or transferXmlDocumentToList; after
	 * getInstance, doc holds the tree of the rewritten text with serialno attributes added.
	 */
	private DocumentBuilderFactory factory	= null;
	private DocumentBuilder builder	= null;
	private Document doc = null;
	/**
	 * The input exactly as passed to getInstance.
	 */
	private String requestDocument = "";
	/**
	 * Output of transferXmlDocument, the text that the map is built from.
	 */
	private String transferedRequestDocument = "";
	/**
	 * Starts empty and is replaced in getInstance; an empty map makes get return "" and the child
	 * lookups return null or 0.
	 */
	private HashMap<String, String> requestMapping = new HashMap<String, String>();
	
	/**
	 * With an empty requestMapping, the lookup methods of an instance built here give their empty
	 * results until getInstance fills the map.
	 */
	protected XmlDocument(){
	}
	
	public static XmlDocument getInstance(String requestXml){
		if(requestXml == null || requestXml.equals("")){
			return null;
		}
		
		XmlDocument document = new XmlDocument();
		document.requestDocument = requestXml; 
		
		// The same encoding is used to turn the string into bytes and to tell the parser how to
		// read them, so the round trip keeps every character.
		document.transferedRequestDocument = document.transferXmlDocument(requestXml, "utf-8");
		
		if(document.transferedRequestDocument == null || document.transferedRequestDocument.equals("")){
			return null;
		}
		
		// Keys therefore use the rewritten names, lowercased or taken from a param's name
		// attribute, not the raw input's names.
		document.requestMapping = document.transferXmlDocumentToList(document.transferedRequestDocument, "utf-8");
		// A document without any text nodes, such as "<a/>", gives no entries, so getInstance
		// returns null for it.
		if(document.requestMapping == null || document.requestMapping.isEmpty()){
			return null;
		}
		
		return document;
	}
	
	/**
	 * Returns "" on empty input, an unknown encoding, a parser setup or parse failure, or a
	 * missing root; otherwise the rewritten root element, without any XML declaration.
	 */
	public String transferXmlDocument(String xdocument, String encoding){
		String buffer = "";
		
		if (xdocument == null || xdocument.equals("")){
			return buffer;
		}
		
		byte[] byteArray = null;
		try {
			// The bytes are read in this encoding, whatever an XML declaration in the text names.
			byteArray = xdocument.getBytes(encoding);
		} catch (UnsupportedEncodingException  uee) {
			uee.printStackTrace();
			return buffer;
		}
		InputSource inputStream = new InputSource(new ByteArrayInputStream(byteArray));
		inputStream.setEncoding(encoding);
		
		factory = DocumentBuilderFactory.newInstance();
		try {
			//禁止外部实体，防止XXE
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(inputStream);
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
		
		// normalize merges adjacent text nodes, so one run of text becomes one node and later one
		// map entry.
		doc.normalize();
		
		Element root = doc.getDocumentElement();
		if(root == null){
			return buffer;
		}
		// indent is "", so nothing is appended after closing tags.
		buffer = reCreateXmlDocument(root, "");
		
		return buffer;
	}
	
	/**
	 * Builds the string bottom-up: every node's output wraps the concatenated output of its
	 * children. Node types not rewritten here pass their children's output through unchanged.
	 */
	private String reCreateXmlDocument(Node node, String indent){
	
	    String buffer = "";
	    
	    if(node == null){
	    	return buffer;
	    }
	    
	    String tempBuffer = "";
	    // Children are rendered first, so that each case below can wrap or pass on tempBuffer.
	    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
	        tempBuffer += reCreateXmlDocument(child, indent);
	    }
	    
        int nodeType = node.getNodeType();
        switch (nodeType) {
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_TYPE_NODE:
        case Node.NOTATION_NODE:
        case Node.ENTITY_REFERENCE_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
        case Node.ENTITY_NODE:
        case Node.PROCESSING_INSTRUCTION_NODE:
        case Node.COMMENT_NODE:
        case Node.ATTRIBUTE_NODE:
        	// Comments and processing instructions have no children, so this leaves nothing of
        	// them.
        	buffer = tempBuffer;
        	break;
        case Node.ELEMENT_NODE:
        	
        	String tempNodeName = "";
        	String tempAttrName = "";
        	String tempAttrValue = "";
        	
        	//先获取标签名作为父节点名(判断节点是否param，如果是，则用param的name属性值作为父节点名，否则使用节点名的小写形式作为父节点名)
        	if(node.getNodeName().trim().toLowerCase().equals("param")){
        		// Takes the first attribute whose trimmed name is "name" in any case. Example:
        		// <param name="userId">5</param> becomes <userId>5</userId>, keeping the value's
        		// case and dropping the param's other attributes.
        		for(int i=0; node.hasAttributes() && i<node.getAttributes().getLength(); i++){
	            	tempAttrName = node.getAttributes().item(i).getNodeName();
	            	tempAttrValue = node.getAttributes().item(i).getNodeValue();
	            	
	            	if(tempAttrName != null && tempAttrName.trim().toLowerCase().equals("name")){
	            		tempNodeName = tempAttrValue;
	            		break;
	            	}
	            }
        	} else {
        		// Example: <Req> becomes <req>; attribute names below keep their case.
        		tempNodeName = node.getNodeName().trim().toLowerCase();
        	}
        	
            buffer += "<" + tempNodeName;
            
            //如果不是param节点则扫描节点属性并加入本节点的其它属性到字符串中
            if(!node.getNodeName().trim().toLowerCase().equals("param")){
            	for(int i=0; node.hasAttributes() && i<node.getAttributes().getLength(); i++){
	            	tempAttrName = node.getAttributes().item(i).getNodeName();
	            	tempAttrValue = node.getAttributes().item(i).getNodeValue();
	                // Each value goes through XmlUtil.escape before being placed between double
	                // quotes, since the result is parsed a second time.
	                buffer += " "+tempAttrName+"=\""+XmlUtil.escape(tempAttrValue)+"\"";
	            }
            }
            
            buffer += ">";
            
            //再扫描节点值
            if(node.getNodeValue() != null){
            	buffer += node.getNodeValue().trim()+"\n";
            }
            
            //最后合并之前的子节点字符串内容
            buffer+=tempBuffer;
            
            // Closing tags are followed by indent, which is "" for every call made from this
            // class.
            buffer += "</" + tempNodeName + ">"+indent;
            break;
        case Node.TEXT_NODE:
        	
        	// Text also goes through XmlUtil.escape; the second parse in transferXmlDocumentToList
        	// reads it back.
        	buffer += XmlUtil.escape(node.getNodeValue());
        	
            break;
        case Node.CDATA_SECTION_NODE:
            // CDATA content is copied without escaping inside a new CDATA section; a CDATA node
            // has no children, so tempBuffer is "" here.
            buffer = "<![CDATA["+node.getNodeValue()+"]]>"+tempBuffer;
            break;
        default:
        	buffer = tempBuffer;
            break;
        }
	    
		return buffer;
	}
	
	/**
	 * Uses the same parser settings as transferXmlDocument but returns null instead of "" on each
	 * failure.
	 */
	public HashMap<String, String> transferXmlDocumentToList(String xdocument, String encoding){
        
		if (xdocument == null || xdocument.equals("")){
			return null;
		}
		
		byte[] byteArray = null;
		try {
			byteArray = xdocument.getBytes(encoding);
		} catch (UnsupportedEncodingException  uee) {
			uee.printStackTrace();
			return null;
		}
		InputSource inputStream = new InputSource(new ByteArrayInputStream(byteArray));
		inputStream.setEncoding(encoding);
		
		factory = DocumentBuilderFactory.newInstance();
		try {
			//禁止外部实体，防止XXE
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(inputStream);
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
		
		doc.normalize();
		
		Element root = doc.getDocumentElement();
		if(root == null){
			return null;
		}
		
		// Must run before the walk below, because paths read the serialno attributes that it adds.
		markDuplicateNode(root);
		
		ArrayList<String> valueList = new ArrayList<String>();
		// An empty starting path makes the root's name the first segment of every key.
		getXmlDocumentValueList(root, "", ".", valueList);
		
		String key = "";
		String value = "";
		HashMap<String, String> responseMapping = new HashMap<String, String>();
		// Splits each entry at its first "#text" back into path and text. Several text nodes under
		// one element share a path, so the last one put wins, except that whitespace does not
		// replace text. For a root holding only whitespace around its children, the root name
		// maps to "".
		for(int i = 0; i < valueList.size(); i ++){
			key = valueList.get(i);
			if(key.indexOf("#text") != -1){
				// Example: "req.item[0]#text[a]" splits into key "req.item[0]" and value "a"; the
				// final character, the closing bracket, is dropped.
				value = key.substring(key.indexOf("#text") + "#text[".length(), key.length() - 1);
				key = key.substring(0, key.indexOf("#text"));
				if(!value.equals("") || !responseMapping.containsKey(key)){
					responseMapping.put(key, value);
				}
			}
		}
		return responseMapping;
	}
	
	/**
	 * Numbers same-named element siblings so their paths stay distinct. Example:
	 * <req><item/><item/><id/></req> gives the two items serialno 0 and 1, while id, being alone,
	 * gets none.
	 */
	private void markDuplicateNode(Node node){
		
		if (node == null){
			return;
		}
		
        int nodetype = node.getNodeType();
        switch (nodetype) {
        case Node.ELEMENT_NODE:
        	NodeList nodeList = node.getChildNodes();
        	if(nodeList != null && nodeList.getLength() > 0){
	        	Node tempNode = null;
				// Groups only element children, by exact, case-sensitive name; text and other node
				// types are never numbered.
				HashMap<String, ArrayList<Node>> tempMapping = new HashMap<String, ArrayList<Node>>();
	    		for(int i=0; i<nodeList.getLength(); i++){
	    			tempNode = nodeList.item(i);
	    			if(tempNode != null && tempNode.getNodeType() == Node.ELEMENT_NODE){
		    			if(tempMapping.get(tempNode.getNodeName()) == null){
		    				ArrayList<Node> tempNodeList = new ArrayList<Node>();
		    				tempNodeList.add(tempNode);
		    				tempMapping.put(tempNode.getNodeName(), tempNodeList);
		    			} else {
		    				tempMapping.get(tempNode.getNodeName()).add(tempNode);
		    			}
	    			}
	    		}
	    		Set keySet = tempMapping.keySet();
	    		Iterator iterator = keySet.iterator();
	    		String key = "";
	    		ArrayList<Node> tempNodeList = null;
	    		Attr tempAttr = null;
	    		while(iterator.hasNext()){
	    			key = (String)iterator.next();
	    			if(key != null && !key.equals("")){
	    				tempNodeList = tempMapping.get(key);
	    				// A group of one gets no serialno, so a lone element's path carries no
	    				// brackets.
	    				if(tempNodeList != null && tempNodeList.size() > 1){
	    					for(int j=0; j<tempNodeList.size(); j++){
	    						tempNode = tempNodeList.get(j);
	    						if(tempNode != null){
		    						// The number is the element's position in document order
		    						// within its group; setAttributeNode replaces any serialno
		    						// already on the element.
		    						tempAttr = tempNode.getOwnerDocument().createAttribute("serialno");
		    						tempAttr.setValue(j+"");
		    						((Element)tempNode).setAttributeNode(tempAttr);
	    						}
	    					}
	    				}
	    			}
	    		}
        	}
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            break;
        case Node.COMMENT_NODE:
            break;
        case Node.ATTRIBUTE_NODE:
            break;
        case Node.TEXT_NODE:
            break;
        case Node.CDATA_SECTION_NODE:
            break;
        }
        
		// Recursion after marking reaches every descendant, so numbering is applied at every
		// depth.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			markDuplicateNode(child);
		}
	}
	
	/**
	 * Records one entry per text or CDATA node as path + "#text[" + trimmed text + "]". The path joins
	 * element names from the root with indent and adds [serialno] where present. Example:
	 * <req><item>a</item><item>b</item></req> gives "req.item[0]#text[a]" and
	 * "req.item[1]#text[b]". Whitespace between elements is a text node too, so "req#text[]" is
	 * recorded as well.
	 */
	private void getXmlDocumentValueList(Node node, String pathLabel, String indent, ArrayList<String> valueList){
	
	    String buffer = "";
	    
	    if(node == null){
	    	return;
	    }
	    
	    if(pathLabel == null){
	    	pathLabel = "";
	    }
	    
	    if(indent == null){
	    	indent = ".";
	    }
	    
	    if(valueList == null){
	    	valueList = new ArrayList<String>();
	    }
	    
        int nodeType = node.getNodeType();
        switch (nodeType) {
        case Node.ELEMENT_NODE:
        	String tempAttrName = "";
        	String tempAttrValue = "";
        	// flag and the break keep tempAttrValue at the value of the attribute named serialno
        	// in any case; without a match, the bracket is omitted.
        	boolean flag = false;
        	for(int i=0; node.hasAttributes() && i<node.getAttributes().getLength(); i++){
            	tempAttrName = node.getAttributes().item(i).getNodeName();
            	tempAttrValue = node.getAttributes().item(i).getNodeValue();
            	if(tempAttrName != null && tempAttrName.trim().toLowerCase().equals("serialno")){
            		flag = true;
            		break;
            	}
            }
        	// Joins segments with indent, "." from transferXmlDocumentToList; the root starts the
        	// path without a leading separator.
        	pathLabel = pathLabel.equals("") ? "" : pathLabel + indent;
        	if(flag){
        		pathLabel += node.getNodeName() + "["+tempAttrValue+"]"; 
        	} else {
        		pathLabel += node.getNodeName(); 
        	}
            break;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
        	// A text node leaves pathLabel unchanged, so the entry carries its parent element's
        	// path.
        	buffer = pathLabel + "#text["+node.getNodeValue().trim()+"]";
        	valueList.add(buffer);
            break;
            
        }
        
		// Children receive the path updated above; for text nodes, which have no children, this
		// loop does nothing.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			getXmlDocumentValueList(child, pathLabel, indent, valueList);
		}
	}
	
	/**
	 * Returns "" both for a missing key and for a key whose text was empty or only whitespace.
	 */
	public String get(String key){
		if(this.requestMapping == null || this.requestMapping.isEmpty()){
			return "";
		}
		
		String value = this.requestMapping.get(key);
		value = value == null ? "" : value;
		
		return value;
	}
	
	/**
	 * Matches by plain string prefix and removes that prefix from each match. Example: key
	 * "req.item" turns "req.item[0].name" into "[0].name" and "req.items" into "s".
	 */
	public HashMap<String, String> getChildMapping(String key){
		if(key == null || key.equals("")){
			return null;
		}
		
		if(this.requestMapping == null || this.requestMapping.isEmpty()){
			return null;
		}
		
		HashMap<String, String> childMapping = new HashMap<String, String>();
		Set keySet = this.requestMapping.keySet();
		Iterator iterator = keySet.iterator();
		String tempKey = "";
		String value = "";
		
		while(iterator.hasNext()){
			tempKey = (String)iterator.next();
			// A plain prefix test, so keys of siblings whose names merely start with key match as
			// well.
			if(tempKey != null && !tempKey.equals("") && tempKey.startsWith(key)){
				value = this.requestMapping.get(tempKey);
				tempKey = tempKey.substring(key.length());
				childMapping.put(tempKey, value);
			}
		}
		
		return childMapping;
	}
	
	/**
	 * Same prefix test as getChildMapping but returns only the stripped keys, in HashMap iteration
	 * order, which is unspecified.
	 */
	public ArrayList<String> getChildTagList(String key){
		if(key == null || key.equals("")){
			return null;
		}
		
		if(this.requestMapping == null || this.requestMapping.isEmpty()){
			return null;
		}
		
		ArrayList<String> childTagList = new ArrayList<String>();
		Set keySet = this.requestMapping.keySet();
		Iterator iterator = keySet.iterator();
		String tempKey = "";
		
		while(iterator.hasNext()){
			tempKey = (String)iterator.next();
			if(tempKey != null && !tempKey.equals("") && tempKey.startsWith(key)){
				tempKey = tempKey.substring(key.length());
				childTagList.add(tempKey);
			}
		}
		
		return childTagList;
	}
	
	/**
	 * Estimates how many elements sit at key. An unbracketed key equal to key adds one, and an
	 * unbracketed descendant of key + "." sets the count to 1. A bracketed key raises the count to
	 * its serial + 1. Example: for "req.item", keys "req.item[0]" and "req.item[1].name" give 1,
	 * then 2.
	 */
	public int getChildLength(String key){
		if(key == null || key.equals("")){
			return 0;
		}
		
		if(this.requestMapping == null || this.requestMapping.isEmpty()){
			return 0;
		}
		
		int length = 0;
		Set keySet = this.requestMapping.keySet();
		Iterator iterator = keySet.iterator();
		String tempKey = "";
		
		while(iterator.hasNext()){
			tempKey = (String)iterator.next();
			if(tempKey != null && !tempKey.equals("")){
				if(tempKey.indexOf("[") == -1){ //不带序号的key
					if(tempKey.equals(key)){
						length ++;
					} else if(tempKey.startsWith(key+".")){
						// Sets rather than adds: a single <item><name>x</name></item> yields
						// "req.item.name", which counts as one element.
						length = 1;
					}
				} else {
					if(tempKey.startsWith(key) && tempKey.endsWith("]")){
						
						//检查suffix是否不包含'['，如果有则表明是多层嵌套，直接丢弃
						String suffix = tempKey.substring(tempKey.indexOf("]"), tempKey.length());
						if(suffix != null && suffix.indexOf("[") == -1){
							
							// For "req.item[3]" this is "3", giving a count of at least 4.
							String temp = tempKey.substring(tempKey.indexOf("[")+1, tempKey.lastIndexOf("]"));
							//判断是否是精确元素，如果是则长度加1
							if(temp.indexOf("]") != -1){
								length ++;
							} else {
								int serial = 0;
								try{
									serial = Integer.parseInt(temp);
								} catch (NumberFormatException nfe){
									// A bracket that does not hold an integer is skipped without
									// changing the count.
									continue;
								}
								if((serial+1) > length){
									length = serial+1;
								}
							}
						}
						
					} else if(tempKey.startsWith(key) && tempKey.indexOf("]") != -1 && !tempKey.endsWith("]")){
						
						//检查suffix是否不包含'['，如果有则表明是多层嵌套，直接丢弃
						String suffix = tempKey.substring(tempKey.indexOf("]"), tempKey.length());
						if(suffix != null && suffix.indexOf("[") == -1){
	
							// Reads up to the first "]", unlike the branch above, which reads up
							// to the last one.
							String temp = tempKey.substring(tempKey.indexOf("[")+1, tempKey.indexOf("]"));
							
							int serial = 0;
							try{
								serial = Integer.parseInt(temp);
							} catch (NumberFormatException nfe){
								continue;
							}
							if((serial+1) > length){
								length = serial+1;
							}
						}
					}
				}
			}
		}
		return length;
	}
	
	public String getRequestDocument() {
		return requestDocument;
	}

	private void setRequestDocument(String requestDocument) {
		this.requestDocument = requestDocument;
	}

	public String getTransferedRequestDocument() {
		return transferedRequestDocument;
	}

	private void setTransferedRequestDocument(String transferedRequestDocument) {
		this.transferedRequestDocument = transferedRequestDocument;
	}

}
