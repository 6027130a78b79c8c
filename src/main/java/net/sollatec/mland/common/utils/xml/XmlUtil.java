/*
 * Converts XML strings into other XML markup, in three independent ways.
 * transferXConfigurationDocument parses a document and has reCreateXConfigurationDocument rebuild
 * it recursively, renaming each "param" element after its name attribute.
 * transferNodeListToNodeTree collects "param" records under one element as ordered field maps, and
 * reCreateXConfigurationNodeTree groups them level by level into nested item elements.
 * transferListToTreeItemStruct reads rows through XmlDocument, links them as TreeNode objects by
 * parent id after sorting them with Mycomparator, and serializes the tree. The two parse-based
 * methods share the factory, builder and doc fields, which each call overwrites.
 */
package net.sollatec.mland.common.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.collections.map.LinkedMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil {
	
	/**
	 * Parse state written by both transfer methods that parse; every call replaces all three, so
	 * they only ever hold the most recent parse.
	 */
	private DocumentBuilderFactory factory = null;
	private DocumentBuilder builder = null;
	private Document doc = null;

	/**
	 * Escapes the characters that markup reads as syntax, so that text and attribute values
	 * written back into a document parse to what they were.
	 */
	public static String escape(String text) {
		// "&" must be replaced first, otherwise the "&" inside the entities added for "<", ">" and
		// quotes would be escaped again, e.g. "<" would end as "&amp;lt;"; "a<b" becomes "a&lt;b".
		// Single quotes are kept, so results belong inside double-quoted attributes, as written in
		// this class.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Rewrites an XML document so that every "param" element is renamed after its "name" attribute.
	 **/
	public String transferXConfigurationDocument(String xdocument,String encoding) {

		// The empty string is the result for every early exit: null or empty input, an unknown
		// encoding, a parser error or a missing root.
		String buffer = "";

		if (xdocument == null || xdocument.equals(""))
			return buffer;

		byte[] byteArray = null;

		try {
			// The string is turned into bytes in the caller's charset; the parser then decodes
			// those bytes itself, following the XML declaration if there is one, so the two should
			// agree.
			byteArray = xdocument.getBytes(encoding);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return buffer;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);

		factory = DocumentBuilderFactory.newInstance();

		try {
			// no external entities or DTDs are resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			builder = factory.newDocumentBuilder();

			doc = builder.parse(inputStream);

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
			return buffer;
		}catch(IOException ie){		
			ie.printStackTrace();
			return buffer;
		}catch(SAXException se){
			se.printStackTrace();
			return buffer;
		}
		
		// Merges adjacent text nodes so each run of text reaches the rewrite as a single TEXT_NODE
		// and is escaped in one piece.
		doc.normalize();

		Element root = doc.getDocumentElement();

		if(root == null)
			return buffer;
		
		// The indent starts empty and the recursion passes it on unchanged, so it adds no
		// whitespace to the output.
		buffer = reCreateXConfigurationDocument(root,"").toString();


		return buffer;
	}

	/**
	 * Serializes the subtree in post-order: all children are rendered into tempBuffer first, then
	 * the node's type decides how that text is wrapped. Only elements, text and CDATA sections
	 * produce markup of their own; every other type passes its children's output through, so
	 * comments and processing instructions vanish. Attributes are not children in DOM, so they are
	 * never reached by the sibling walk and are written by the element case instead.
	 */
	private StringBuffer reCreateXConfigurationDocument(Node node,String indent) {

		StringBuffer buffer = new StringBuffer();
		
		if(node == null)
			return buffer;
		
		StringBuffer tempBuffer = new StringBuffer();
		
		Node child = node.getFirstChild();

		while (child != null) {
			
			// Rendering children before the switch lets each case reuse the same finished child
			// text.
			tempBuffer.append(reCreateXConfigurationDocument(child,indent));
			
			child = child.getNextSibling();
		}


		int nodeType = node.getNodeType();

		String tempNodeName = "";
		String tempAttrName = "";
		String tempAttrValue = "";

		switch (nodeType) {
		
		

		case Node.CDATA_SECTION_NODE:
			// CDATA content is copied unescaped inside a new CDATA wrapper; a CDATA node has no
			// children, so the appended tempBuffer is empty.
			buffer.append("<![CDATA[");
			buffer.append(node.getNodeValue());
			buffer.append("]]>");
			buffer.append(tempBuffer);
			break;

		case Node.TEXT_NODE:

			buffer.append(escape(node.getNodeValue()));

			break;

		case Node.ELEMENT_NODE:
			
			// Example: <Param name="host">x</Param> becomes <host>x</host>, while other names are
			// trimmed and lowercased, so <Server a="1"> becomes <server a="1">.
			if(node.getNodeName().trim().toLowerCase().equals("param")){
				
				for (int i = 0; node.hasAttributes() && i < node.getAttributes().getLength(); i++) {
					
					tempAttrName = node.getAttributes().item(i).getNodeName();
					tempAttrValue = node.getAttributes().item(i).getNodeValue();
					// Attribute names are matched trimmed and case-insensitively, and the first
					// "name" attribute wins; its value is used as given, not lowercased.
					if (tempAttrName != null && tempAttrName.trim().toLowerCase().equals("name")) {
						tempNodeName = tempAttrValue;
						break;
					}
				}
			}else
				tempNodeName = node.getNodeName().trim().toLowerCase();
			
			buffer.append("<");
			buffer.append(tempNodeName);
			
			// A param element loses all its attributes, the name included, because its name is now
			// the tag; other elements keep every attribute, with values escaped.
			if(!node.getNodeName().trim().toLowerCase().equals("param")){
				for (int i = 0; node.hasAttributes() && i < node.getAttributes().getLength(); i++) {
	
					tempAttrName = node.getAttributes().item(i).getNodeName();
					tempAttrValue = node.getAttributes().item(i).getNodeValue();
	
					buffer.append(" ");
					buffer.append(tempAttrName);
					buffer.append("=\"");
					buffer.append(escape(tempAttrValue));
					buffer.append("\"");
	
				}
			}
			
			buffer.append(">");
			
			if(node.getNodeValue()!=null){
				buffer.append(node.getNodeValue().trim());
				buffer.append("\n");
			}
			
			
			
			buffer.append(tempBuffer);
			
			buffer.append("</");
			buffer.append(tempNodeName);
			buffer.append(">");
			
			buffer.append(indent);
			break;
		// These container-like types contribute only their children's output; the public entry
		// passes the root element, so the document node itself is not visited.
		case Node.DOCUMENT_FRAGMENT_NODE:
			buffer = tempBuffer;
			break;

		case Node.DOCUMENT_NODE:

			buffer = tempBuffer;
			
			break;

		case Node.DOCUMENT_TYPE_NODE:
			buffer = tempBuffer;
			break;

		case Node.ENTITY_NODE:
			buffer = tempBuffer;
			break;

		case Node.ENTITY_REFERENCE_NODE:
			buffer = tempBuffer;
			break;

		case Node.NOTATION_NODE:
			buffer =  tempBuffer;
			break;

		case Node.PROCESSING_INSTRUCTION_NODE:
			buffer = tempBuffer;
			break;

		case Node.ATTRIBUTE_NODE:
			
			buffer = tempBuffer;
			break;
		case Node.COMMENT_NODE:
			
			buffer = tempBuffer;
			break;
		default:
			
			buffer = tempBuffer;
			break;
		}
		
		
		return buffer;
	}
	
	/**
	 * Required inputs are xdocument, nodeName, nodeListName, a non-empty nameMapping and
	 * nodeRelation, and any of them missing yields ""; encoding defaults to "utf-8", treeTag to
	 * "tree" and itemTag to "item", while xattrMapping is optional.
	 */
	public String transferNodeListToNodeTree(
			String xdocument,
		    String encoding,
		    String nodeListName,
		    String nodeName,
		    String treeTag,
		    String itemTag,
		    HashMap<String,HashMap<String,String>> nameMapping,
		    String nodeRelation,
		    HashMap<String,HashMap<String,String>> xattrMapping
			){
		
		String buffer="";
		
		if (xdocument == null || xdocument.equals(""))
			return buffer;
		
		if(encoding==null||encoding.equals(""))
			encoding="utf-8";
		
		if(treeTag==null||treeTag.equals(""))
			treeTag="tree";
		
		if(itemTag==null||itemTag.equals(""))
			itemTag="item";
		
		if(nodeName==null||nodeName.equals(""))
			return buffer;
		
		if(nodeListName==null||nodeListName.equals(""))
			return buffer;
		
		if(nameMapping==null||nameMapping.isEmpty())
			return buffer;
		
		if(nodeRelation==null||nodeRelation.equals(""))
			return buffer;
		
		byte[] byteArray = null;

		try {
			byteArray = xdocument.getBytes(encoding);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return buffer;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);

		factory = DocumentBuilderFactory.newInstance();

		try {
			// no external entities or DTDs are resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			builder = factory.newDocumentBuilder();

			doc = builder.parse(inputStream);

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
			return buffer;
		}catch(IOException ie){		
			ie.printStackTrace();
			return buffer;
		}catch(SAXException se){
			se.printStackTrace();
			return buffer;
		}
		
		doc.normalize();

		Element root = doc.getDocumentElement();

		if(root == null)
			return buffer;
		
		ArrayList<LinkedMap> nodeList = new ArrayList<LinkedMap>();
		LinkedMap tempMap = null;
		
		// getElementsByTagName searches the root's descendants in document order with a
		// case-sensitive name, and only the first match is read; later matches are ignored.
		NodeList childNodeList = root.getElementsByTagName(nodeListName);
		
		if(childNodeList!=null && childNodeList.getLength()>0){
			
			Node child = childNodeList.item(0).getFirstChild();
			
			Node tempChild = null;
			
			String tempAttrName ="";
			String tempAttrValue = "";
			boolean flag = false;
			// an element without children yields no records
			if(child!=null) do{
				
				if(child.getNodeType()==Node.ELEMENT_NODE){
					
					System.out.println(child.getNodeName());
					
					// Records are direct children named param in any case whose name attribute
					// equals nodeName exactly. Example: <list><param name="row"><param
					// name="id">1</param><param name="pid">0</param></param></list> with nodeName
					// "row" yields one record {id=1, pid=0}.
					if(child.getNodeName()!=null&&child.getNodeName().equalsIgnoreCase("param")){
						
						tempAttrName ="";
						tempAttrValue = "";
						flag = false;
						
						for(int i =0; child.hasAttributes() && i< child.getAttributes().getLength();i++){
							
							tempAttrName = child.getAttributes().item(i).getNodeName();
							tempAttrValue = child.getAttributes().item(i).getNodeValue();
							
							// Unlike the tag name, the attribute name and value are compared
							// case-sensitively.
							if(tempAttrName!=null&&tempAttrName.equals("name")&&tempAttrValue!=null&&tempAttrValue.equals(nodeName)){
								
								flag = true;
								break;
							}
							
						}
						
						if(flag){
							
							tempChild = child.getFirstChild();
							
							tempMap = new LinkedMap();
							
							while(tempChild!=null){
								
								if(tempChild.getNodeName()!=null&&tempChild.getNodeName().equalsIgnoreCase("param")){
									
									tempAttrName ="";
									tempAttrValue = "";
									flag = false;
									
									// The loop stops at the first attribute literally called
									// "name", leaving its value in tempAttrValue as the field key;
									// a field param without one sets no flag and is not stored.
									for(int i =0; tempChild.hasAttributes() && i< tempChild.getAttributes().getLength();i++){
										
										tempAttrName = tempChild.getAttributes().item(i).getNodeName();
										tempAttrValue = tempChild.getAttributes().item(i).getNodeValue();
										
										if(tempAttrName!=null&&tempAttrName.equals("name")){
											
											flag = true;
											break;
										}
										
									}
									
									if(flag){
										// getTextContent joins all descendant text of the field,
										// and a repeated field name overwrites the earlier value
										// in the same record.
										tempMap.put(tempAttrValue, tempChild.getTextContent()==null?"":tempChild.getTextContent());
										
									}
								}
								
								tempChild = tempChild.getNextSibling();
							}
							
							// Records with no named field are dropped before grouping.
							if(!tempMap.isEmpty()){
								nodeList.add(tempMap);
							}
							
						}
						
					}
					
				}
				
			}while((child=child.getNextSibling())!=null);
		}else
			return buffer;
		
		
		// The outer element always carries id="0"; an empty record list still produces the empty
		// wrapper.
		buffer+="<"+treeTag+" id=\"0\">";
		buffer+=reCreateXConfigurationNodeTree(nodeList,itemTag,nameMapping,nodeRelation,xattrMapping);
		buffer+="</"+treeTag+">";
		
		return buffer;
		
	}
	
	/**
	 * Groups the records by the value of the first key in nodeRelation, keeping groups in
	 * first-appearance order because LinkedMap preserves insertion order. For each group it writes
	 * one item whose attributes come from nameMapping and xattrMapping for that key, then recurses
	 * on that group's records with the remaining keys, nesting the result inside the item.
	 */
	private StringBuffer reCreateXConfigurationNodeTree(
		    ArrayList<LinkedMap> nodeList,
		    String itemTag,
		    HashMap<String,HashMap<String,String>> nameMapping,
		    String nodeRelation,
		    HashMap<String,HashMap<String,String>> xattrMapping
			){
		
		StringBuffer buffer = new StringBuffer();
		String[] tagList = null;
		String currentTag = null;
		String nextRelation = "";
		if(nodeList==null)
			return buffer;
		
		if(nodeList.isEmpty())
			return buffer;
		
		if(nodeRelation==null)
			return buffer;
		
		if(nodeRelation.equals(""))
			return buffer;
		
		// the relation lists the grouping keys level by level, separated by '#'
		tagList = nodeRelation.split("#");
		currentTag = tagList[0];
		
		if(tagList.length>1)
			nextRelation = nodeRelation.substring(nodeRelation.indexOf("#")+1, nodeRelation.length());
		
		LinkedMap nodeGroupMap = new LinkedMap();
		ArrayList<LinkedMap> tempNodeList = null;
		LinkedMap tempMap = null;
		
		String key = "";
		String tempKey = "";
		String tempKeyValue = "";
		
		for(int i =0;i<nodeList.size();i++){
			
			tempMap = nodeList.get(i);
			if(tempMap==null)
				continue;
			if(tempMap.isEmpty())
				continue;
			
			// Records lacking the current key, or holding an empty value for it, are left out of
			// this level and therefore of every deeper level.
			key = (String) tempMap.get(currentTag);
			
			if(key==null)
				continue;
			if(key.equals(""))
				continue;
			
			tempNodeList = (ArrayList<LinkedMap>) nodeGroupMap.get(key);
			
			if(tempNodeList==null){
				
				tempNodeList = new ArrayList<LinkedMap>();
				
				tempNodeList.add(tempMap);
				
				nodeGroupMap.put(key, tempNodeList);
				
			}else
				tempNodeList.add(tempMap);
			
		}
		
		Set keySet = nodeGroupMap.keySet();
		Iterator iterator = keySet.iterator();
		
		while(iterator.hasNext()){
			
			key = (String) iterator.next();
			if(key==null)
				continue;
			if(key.equals(""))
				continue;
			
			tempNodeList = (ArrayList<LinkedMap>) nodeGroupMap.get(key);
			if(tempNodeList==null)
				continue;
			if(tempNodeList.isEmpty())
				continue;
			
			// Only the group's first record supplies attribute values; if two records with dept=A
			// differ in another field, the item shows the first one's value.
			tempMap = tempNodeList.get(0);
			
			StringBuffer tempBuffer = new StringBuffer();
			
			// nameMapping maps a level key to a map of record field to attribute spec; without a
			// mapping for this level the continue skips the group entirely, so no item and none of
			// its subtree is written.
			HashMap<String,String> tempNameMap = nameMapping.get(currentTag);
			
			if(tempNameMap==null)
				continue;
			if(tempNameMap.isEmpty())
				continue;
				
			Set tempKeySet = tempNameMap.keySet();
			Iterator iterator2 = tempKeySet.iterator();
				
			String[] dynamicKeys = null;
			String splitString = "";
			String keyList = "";
			String dynamicKeyList = "";
				
			while(iterator2.hasNext()){
					
				tempKey= (String)iterator2.next();
				if(tempKey==null)
					continue;
				if(tempKey.equals(""))
					continue;
				
				tempKeyValue = tempNameMap.get(tempKey);
				
				if(tempKeyValue==null)
					continue;
				if(tempKeyValue.equals(""))
					continue;
				
				// "(prefix)attr": the value gets the fixed prefix
				if(tempKeyValue.indexOf("(")!=-1&&tempKeyValue.indexOf(")")>tempKeyValue.indexOf("(")){
					
					tempBuffer.append(" ");
					tempBuffer.append(tempKeyValue.substring(tempKeyValue.indexOf(")")+1,tempKeyValue.length()));
					tempBuffer.append("=\"");
					tempBuffer.append(tempKeyValue.substring(tempKeyValue.indexOf("(")+1,tempKeyValue.indexOf(")")));
					
					tempBuffer.append(tempMap.get(tempKey)==null?"":tempMap.get(tempKey));
					tempBuffer.append("\" ");
					
					continue;
				}
				
				// "[separator,key1,key2,...]attr": the value is prefixed with the listed keys' values
				if(tempKeyValue.indexOf("[")!=-1&&tempKeyValue.indexOf("]")>tempKeyValue.indexOf("[")){
						
					 dynamicKeyList = tempKeyValue.substring(tempKeyValue.indexOf("[")+1,tempKeyValue.indexOf("]"));
					 dynamicKeys = dynamicKeyList.split(",");
					 
					 // With only a separator, or nothing, between the brackets, the value is
					 // written plain under the name after "]".
					 if(dynamicKeys.length<2){
						 
						 tempBuffer.append(" ");
						 tempBuffer.append(tempKeyValue.substring(tempKeyValue.indexOf("]")+1,tempKeyValue.length()));
						 tempBuffer.append("=\"");
						 tempBuffer.append(tempMap.get(tempKey)==null?"":tempMap.get(tempKey));
						 tempBuffer.append("\" ");
						 
						 continue;
					 }
					
					 splitString = dynamicKeys[0];
					 
					 keyList = "";
					 
					 for(int i =1; i<dynamicKeys.length;i++){
						 
						 keyList = keyList + tempMap.get(dynamicKeys[i]) + splitString;
	
					 }
						
					 tempBuffer.append(" ");
					 tempBuffer.append(tempKeyValue.substring(tempKeyValue.indexOf("]")+1,tempKeyValue.length()));
					 tempBuffer.append("=\"");
					 tempBuffer.append(keyList);
					 tempBuffer.append(tempMap.get(tempKey)==null?"":tempMap.get(tempKey));
					 tempBuffer.append("\" ");
					 
					 continue;
					}
				
					// A spec without either form is used directly as the attribute name.
					tempBuffer.append(" ");
					tempBuffer.append(tempKeyValue);
					tempBuffer.append("=\"");
					tempBuffer.append(tempMap.get(tempKey)==null?"":tempMap.get(tempKey));
					tempBuffer.append("\" ");
					
				}
				
				
				// Extra attributes from xattrMapping are fixed per level, so every item at this
				// level gets the same ones.
				if(xattrMapping!=null&&!xattrMapping.isEmpty()){
				
					HashMap<String,String> tempXattrMap = xattrMapping.get(currentTag);
					
					if(tempXattrMap!=null&&!tempXattrMap.isEmpty()){
					
						Set tempXattrKeySet = tempXattrMap.keySet();
						Iterator iterator3 = tempXattrKeySet.iterator();
						
						String tempXattrKey = "";
						String tempXattrKeyValue = "";
						
						while(iterator3.hasNext()){
							
							tempXattrKey = (String)iterator3.next();
							
							if(tempXattrKey==null)
								continue;
							if(tempXattrKey.equals(""))
								continue;
							
							tempXattrKeyValue = tempXattrMap.get(tempXattrKey);
							
							tempBuffer.append(" ");
							tempBuffer.append(tempXattrKey);
							tempBuffer.append("=\"");
							tempBuffer.append(tempXattrKeyValue);
							tempBuffer.append("\" ");
						}
					}
				}
				
				buffer.append("<");
				buffer.append(itemTag);
				buffer.append(tempBuffer);
				buffer.append(" >");
				
				// Deeper levels are rendered inside this item, before its closing tag.
				if(nextRelation!=null&&!nextRelation.equals("")){
					
					buffer.append(reCreateXConfigurationNodeTree(tempNodeList,itemTag,nameMapping,nextRelation,xattrMapping));
			
				}
				
				buffer.append("</");
				buffer.append(itemTag);
				buffer.append(">");

			}
		
		return buffer;
	}
	
	/**
	 * Orders nodes by pid parsed as an integer, smaller pids first; a non-numeric pid on either
	 * side gives 0.
	 */
	public class Mycomparator implements Comparator{
		@Override
		public int compare(Object o1,Object o2){
			TreeNode p1=(TreeNode)o1;
			TreeNode p2=(TreeNode)o2;
			int pid1 = 0;
			int pid2 = 0;
			try {
				pid1 = Integer.parseInt(p1.pid);
				pid2 = Integer.parseInt(p2.pid);
			}
			catch(NumberFormatException e) {
				// Returning 0 leaves the pair in input order, since Collections.sort is stable.
				return 0;
			}
			return (pid1>pid2?1:(pid1<pid2?-1:0));
		}
	}
	
	/**
	 * A node of the id/pid tree built by transferListToTreeItemStruct; label holds ready-made
	 * attribute text, and tag is the element name written for it.
	 */
	private class TreeNode{
		
		 String id;
		 String pid;
		 String label;
		 String tag;
		 
		 ArrayList<TreeNode> children = new ArrayList<TreeNode>();
		 
		 /**
		  * Attaches the node below the first node of this subtree, searched depth-first, whose id
		  * equals the node's pid, and returns false if there is none, in which case the caller
		  * drops it. Example: with root id "1", a node id=2 pid=1 becomes a root child, then id=3
		  * pid=2 lands under it. A node whose id equals this node's id is refused here, but the
		  * search still goes on through this node's siblings.
		  */
		 public boolean insertChild(TreeNode node){
			 
			 if(node == null)
				 return true;
			 
			 if(node.id.equals(this.id))
				 return false;
			 
			 if(node.pid.equals(this.id)){
				 
				 children.add(node);
				 
				 return true;
			 }
			 
			 boolean flag = false;
			 
			 for(int i = 0; i< children.size();i++){
				 
				 flag = children.get(i).insertChild(node);
				 
				 if(flag)
					 return true;
			 }
			 
			return flag; 
		 }

		 
		 /**
		  * Writes "<tag label>", then the children in insertion order, then "</tag>", so every
		  * node gets a separate closing tag even when it has no children.
		  */
		 public String getStruct(){
			 
			 StringBuffer buffer = new StringBuffer();
			 
			 buffer.append("<");
			 buffer.append(tag);
			 buffer.append(" ");
			 buffer.append(label);
			 buffer.append(">");
			 
			 for(int i =0;i<children.size();i++)
				 buffer.append(children.get(i).getStruct());
			 
			 buffer.append("</");
			 buffer.append(tag);
			 buffer.append(">");
		 
			 return buffer.toString();
		 }
		 
		 
	}
	
	/**
	 * Returns "" when orgBuffer, itemTag, parentTag or childTag is empty or the document cannot be
	 * read. Each row is read through XmlDocument paths such as itemTag+"[i]."+field, and
	 * nameMapping maps a row field to the attribute name it is written under, while attrMapping
	 * adds fixed attributes.
	 */
	public String transferListToTreeItemStruct(
			String orgBuffer,
			String itemTag,
			String parentTag,
			String childTag,
			HashMap<String,String> nameMapping,
			HashMap<String,String> attrMapping
			){
		
		
		
		if(orgBuffer == null || orgBuffer.equals(""))
			return "";
		
		if(itemTag==null || itemTag.equals(""))
			return "";
		
		if(parentTag == null || parentTag.equals(""))
			return "";
		
		if(childTag==null || childTag.equals(""))
			return "";
		
		
		XmlDocument xmlDocument = XmlDocument.getInstance(orgBuffer);
		
		if(xmlDocument == null)
			return "";
		
		StringBuffer buffer = new StringBuffer();
		
		String key = "";
		String value = "";
		String tempString = "";
		
		Set keySet = null;
		Iterator iterator = null;
		
		// With at most one row the result is a flat tree with a single self-closing item read
		// through the unindexed itemTag+"."+key paths; missing values become empty strings.
		if(xmlDocument.getChildLength(itemTag)<=1){
			
			buffer.append("<tree id=\"0\">");
			buffer.append("<item ");
			
			if(nameMapping!=null&&!nameMapping.isEmpty()){
				
				keySet = nameMapping.keySet();
				iterator = keySet.iterator();
				
				while(iterator.hasNext()){
					
					key = (String) iterator.next();
					
					if(key==null)
						continue;
					if(key.equals(""))
						continue;
					
					value = nameMapping.get(key);
					
					if(value == null)
						continue;
					if(value.equals(""))
						continue;
				
					tempString =xmlDocument.get(itemTag+"."+key);
					
					tempString = tempString==null?"":tempString;
					
					buffer.append(" ");
					buffer.append(value);
					buffer.append("=\"");
					buffer.append(tempString);
					buffer.append("\" ");
					
				}
				
			}
			
			if(attrMapping!=null&&!attrMapping.isEmpty()){
				
				keySet = attrMapping.keySet();
				iterator = keySet.iterator();
				
				while(iterator.hasNext()){
					
					key = (String)iterator.next();
					
					if(key==null)
						continue;
					if(key.equals(""))
						continue;
					
					value = attrMapping.get(key);
					
					if(value ==null)
						continue;
					if(value.equals(""))
						continue;
					
					buffer.append(" ");
					buffer.append(key);
					buffer.append("=\"");
					buffer.append(value);
					buffer.append("\" ");
				}
			}
			
			buffer.append(" />");
			
			buffer.append("</tree>");
			
			return buffer.toString();
			
		}
		
		String pid = "";
		String id = "";
		StringBuffer label = new StringBuffer();
		TreeNode treeNode = null;
		TreeNode tempNode = null;
		ArrayList<TreeNode> nodeList = new ArrayList<XmlUtil.TreeNode>();
		
		for(int i =0;i<xmlDocument.getChildLength(itemTag);i++){
			
			// Rows missing either the parent or the own id are skipped and never reach the tree.
			pid = xmlDocument.get(itemTag+"["+i+"]."+parentTag);
			
			id = xmlDocument.get(itemTag+"["+i+"]."+childTag);
			
			label = new StringBuffer();
			
			if(pid==null||pid.equals("")||id==null||id.equals(""))
				continue;
			
			if(nameMapping!=null&&!nameMapping.isEmpty()){
				
				keySet = nameMapping.keySet();
				iterator = keySet.iterator();
				
				while(iterator.hasNext()){
					
					key = (String) iterator.next();
					
					if(key==null)
						continue;
					if(key.equals(""))
						continue;
					
					value = nameMapping.get(key);
					
					if(value == null)
						continue;
					if(value.equals(""))
						continue;
				
					tempString =xmlDocument.get(itemTag+"["+i+"]."+key);
					
					tempString = tempString==null?"":tempString;
					
					label.append(" ");
					label.append(value);
					label.append("=\"");
					label.append(tempString);
					label.append("\" ");
					
				}
				
			}
			
			if(attrMapping!=null&&!attrMapping.isEmpty()){
				
				keySet = attrMapping.keySet();
				iterator = keySet.iterator();
				
				while(iterator.hasNext()){
					
					key = (String)iterator.next();
					
					if(key==null)
						continue;
					if(key.equals(""))
						continue;
					
					value = attrMapping.get(key);
					
					if(value ==null)
						continue;
					if(value.equals(""))
						continue;
					
					label.append(" ");
					label.append(key);
					label.append("=\"");
					label.append(value);
					label.append("\" ");
				}
			}
			
			treeNode = new TreeNode();
			treeNode.id = id;
			treeNode.label = label.toString();
			treeNode.pid = pid;
			// Output items are always tagged "item"; itemTag only selects the input rows.
			treeNode.tag = "item";
			nodeList.add(treeNode);
		}
		
		// Sorting by numeric pid decides insertion order, and a row is inserted only if its parent
		// is already in the tree at that moment.
		Comparator comp = new Mycomparator();
		Collections.sort(nodeList, comp);
		
		treeNode = new TreeNode();
		// The root's id is "1", so rows with pid "1" become its direct children; its label renders
		// as <tree id="0">.
		treeNode.id = "1";
		treeNode.label = "id=\"0\"";
		treeNode.pid = "0";
		treeNode.tag = "tree";
		
		for(int i = 0;i<nodeList.size();i++){
			
			tempNode = nodeList.get(i);
			
			treeNode.insertChild(tempNode);
			
		}
		
		buffer.append(treeNode.getStruct());
		
		return buffer.toString();
	}
}
