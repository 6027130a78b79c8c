/*
 * Converts an XHTML string into an Excel workbook. Each public method turns the text into bytes,
 * parses them as XML with external entities and external DTD loading switched off, and recursively
 * maps the DOM into a tree of HtmlComponent nodes rooted at the document element. The tree then
 * writes itself into a new PoiExcelDocument from row 1, column 1, and the workbook goes to a
 * stream or to a file.
 */
package net.sollatec.mland.common.utils.poi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sollatec.mland.common.utils.file.FileUtil;
import net.sollatec.mland.common.utils.poi.html.Body;
import net.sollatec.mland.common.utils.poi.html.Head;
import net.sollatec.mland.common.utils.poi.html.Html;
import net.sollatec.mland.common.utils.poi.html.HtmlComponent;
import net.sollatec.mland.common.utils.poi.html.HtmlGridSize;
import net.sollatec.mland.common.utils.poi.html.Table;
import net.sollatec.mland.common.utils.poi.html.TableCell;
import net.sollatec.mland.common.utils.poi.html.TableRow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PoiUtilII {

	// HTML 规范中 colspan 的上限,超出时按 1000 处理
	private static final int MAX_COLSPAN = 1000;

	/**
	 * Private and set anew by each transfer call, so they only ever hold the parser and DOM of the
	 * latest conversion.
	 */
	private DocumentBuilderFactory factory = null;
	private DocumentBuilder builder = null;
	private Document doc = null;


	public PoiUtilII() {
		;
	}


	/**
	 * Input must be well-formed XML: unclosed tags or HTML-only entities other than &nbsp; fail
	 * the parse and come back as MLandPoiException, as does null or empty input.
	 */
	public void transferToExcelOutputStream(String html,String charset,OutputStream out) throws MLandPoiException {
		
		if( html == null || html.equals("") ){
			throw new MLandPoiException("");
		}
		// &nbsp; is not a predefined XML entity, so the parser would reject it. It becomes a plain
		// space here, which the later trim removes at the start or end of cell text.
		html = html.replaceAll("&nbsp;", " ");

		byte[] docBytes = null;
		try {
			// The parser takes the encoding from the XML declaration, or assumes UTF-8 without
			// one, so charset should agree with it or non-ASCII text may be misread or rejected.
			docBytes = html.getBytes(charset);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			throw new MLandPoiException("UnsupportedEncodingException");
		}
		ByteArrayInputStream byteIn = new ByteArrayInputStream(docBytes);

		factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(byteIn);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new MLandPoiException("ParserConfigurationException");
		} catch (IOException e) {
			e.printStackTrace();
			throw new MLandPoiException("IOException");
		} catch (SAXException e) {
			e.printStackTrace();
			throw new MLandPoiException("SAXException");
		} catch (Exception e) {
			e.printStackTrace();
			throw new MLandPoiException("Exception");
		}
		
		// Merges adjacent text nodes so the first-text-child scan in transferToHtmlComponentObject
		// sees a cell's whole text as one node.
		doc.normalize();
		Element docElement = doc.getDocumentElement();

		if( docElement == null ){
			throw new MLandPoiException("UnsupportedDocumentFormatException");
		}

		// The root element must be one of the mapped tags (html, head, body, table, tr, td).
		// Otherwise no tree is built and the document is refused.
		HtmlComponent component =  transferToHtmlComponentObject(docElement,null);
		if( component == null ){
			throw new MLandPoiException("UnsupportedDocumentFormatException");
		}
		
		// The printed markup and grid size are only for inspection; neither is used to build the
		// workbook.
		StringBuffer sb = component.getHtmlDocument();
		
		System.out.println(sb.toString());
		
		HtmlGridSize gsize = component.getComponentSize();

		System.out.println("Grid Size = [row:"+gsize.getRowCount()+",column:"+gsize.getColumnCount()+"]");
		
		PoiExcelDocument poiDoc = new PoiExcelDocument();
		poiDoc.createWorkBook();
		
		HashMap<String, Object> paramMapping = new HashMap<String, Object>();
		// Body, when present, reads this start position, advances the row entry after each child
		// and writes it back; no sheet name is given, so Body names the sheet untitled.
		paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX, new Integer(1));
		paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX, new Integer(1));
		component.generateExcelDocument(poiDoc, paramMapping);
		
		poiDoc.writeToOutputStream(out);
		
	}

	/**
	 * Same parse and tree build as transferToExcelOutputStream without the console output, but the
	 * sheet is named TEST and the workbook is saved to filepath.
	 */
	public void transferToExcelDocument(String html,String charset,String filepath) throws MLandPoiException {
		
		if( html == null || html.equals("") ){
			throw new MLandPoiException("");
		}
		html = html.replaceAll("&nbsp;", " ");

		byte[] docBytes = null;
		try {
			docBytes = html.getBytes(charset);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			throw new MLandPoiException("UnsupportedEncodingException");
		}
		ByteArrayInputStream byteIn = new ByteArrayInputStream(docBytes);

		factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(byteIn);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new MLandPoiException("ParserConfigurationException");
		} catch (IOException e) {
			e.printStackTrace();
			throw new MLandPoiException("IOException");
		} catch (SAXException e) {
			e.printStackTrace();
			throw new MLandPoiException("SAXException");
		} catch (Exception e) {
			e.printStackTrace();
			throw new MLandPoiException("Exception");
		}
		
		doc.normalize();
		Element docElement = doc.getDocumentElement();

		if( docElement == null ){
			throw new MLandPoiException("UnsupportedDocumentFormatException");
		}

		HtmlComponent component =  transferToHtmlComponentObject(docElement,null);
		if( component == null ){
			throw new MLandPoiException("UnsupportedDocumentFormatException");
		}
		
		PoiExcelDocument poiDoc = new PoiExcelDocument();
		poiDoc.createWorkBook();
		
		HashMap<String, Object> paramMapping = new HashMap<String, Object>();
		paramMapping.put(HtmlComponent.PARAM_EXCEL_SHEETNAME, "TEST");
		paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX, new Integer(1));
		paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX, new Integer(1));
		component.generateExcelDocument(poiDoc, paramMapping);
		
		poiDoc.saveToFile(filepath);
		
	}

	
	/*
	 * 将 XML 节点转化成 HtmlComponent 组件对象
	 */
	private HtmlComponent transferToHtmlComponentObject( Node node,HtmlComponent parentComponent  ) {

		// A mapped element becomes a component attached to parentComponent, or becomes the root
		// when there is none, and its DOM children are visited with it as their parent. Only the
		// top call's result, the root, is used.
		if (node == null) {
			return null;
		}
		int type = node.getNodeType();
		boolean hasValidInnerComponent = true;

		HtmlComponent retC = null;
		String attrN = "";
		String attrV = "";
		String stxt = "";
		String nodeTag = "";

		HashMap<String, String> attrMapping = null;

		
		// Only elements make components; text, comments and other nodes keep retC null and, having
		// no children, end the recursion.
		switch (type) {
		
		case Node.ELEMENT_NODE:
			
			nodeTag = node.getNodeName().trim().toLowerCase();
			
			if( nodeTag.equals("html") ){
				retC = new Html();
			}else if( nodeTag.equals("head") ){
				retC = new Head();
			}else if( nodeTag.equals("body") ){
				retC = new Body();
			}else if( nodeTag.equals("table") ){
				retC = new Table();
			}else if( nodeTag.equals("tr") ){
				retC = new TableRow();
			}else if( nodeTag.equals("td") ){
				retC = new TableCell();
			}else{
				// Any other tag, such as div or span, is dropped with its whole subtree because
				// the child loop below is skipped, so a table inside a div never reaches the
				// workbook.
				hasValidInnerComponent = false;
			}
			
			if( hasValidInnerComponent ){
				
				stxt = "";
				// Only the first text or CDATA child is kept, trimmed: <td>Total<br/>sum</td>
				// stores Total, and text after a nested element is lost.
				for (Node cn = node.getFirstChild(); cn != null; cn = cn
						.getNextSibling()) {
					if (cn.getNodeType() == Node.TEXT_NODE) {
						stxt = cn.getTextContent().trim();
						break;
					} else if (cn.getNodeType() == Node.CDATA_SECTION_NODE) {
						stxt = cn.getTextContent().trim();
						break;
					}
				}
				attrMapping = new HashMap<String, String>();				
				// Names are lower-cased and trimmed so a lookup of colspan matches any case in the
				// source; values are only trimmed.
				for (int i = 0; node.hasAttributes()
						&& i < node.getAttributes().getLength(); i++) {
					attrN = node.getAttributes().item(i).getNodeName()
							.toLowerCase().trim();
					attrV = node.getAttributes().item(i).getNodeValue().trim();
					attrMapping.put(attrN, attrV);
				}
				attrMapping.put(HtmlComponent.HTMLCOMPONENT_TEXTCONTENT_TAG, stxt);
				retC.setAttributeMapping(attrMapping);
				
				if (parentComponent == null) {
					parentComponent = retC;
				} else {
					parentComponent.addComponent(retC);
				}
				
				// 按 colspan 补充虚拟单元格
				if( retC instanceof TableCell ){
					String _colSpan = attrMapping.get("colspan");
					_colSpan = (_colSpan == null ? "1" : _colSpan);
					int colSpan = 1;
					try{
						colSpan = Integer.parseInt(_colSpan);
					}catch(NumberFormatException nfe){
						;
					}
					colSpan = Math.min(colSpan, MAX_COLSPAN);
					TableCell tempCell = null;
					// Example: colspan="3" appends two virtual cells right after this cell in its
					// row, so the row holds one entry per covered column. Non-numeric values stay
					// 1 and zero or negative values add none. If the td is the document root,
					// parentComponent is the cell itself and the placeholders become its children.
					for( int ni=0;ni<colSpan-1;ni++ ){
						tempCell = new TableCell();
						tempCell.setCellType(HtmlComponent.TABLECELL_TYPE_VIRTUAL);
						parentComponent.addComponent(tempCell);
					}
				}
				
			}

			break;// ELEMENT_NODE
		}// switch

		if( hasValidInnerComponent ){
			for (Node cn = node.getFirstChild(); cn != null; cn = cn
					.getNextSibling()) {
				transferToHtmlComponentObject(cn, retC);
			}
		}

		return parentComponent;
	}


	/**
	 * Manual run: reads a fixed HTML file as UTF-8, converts it to a fixed .xls path and prints
	 * the clock before and after to time it; a null or empty read stops early.
	 */
	public static void main(String args[]) throws IOException,
			MLandPoiException {
		FileUtil fileUtil = new FileUtil();
		byte[] contentB = fileUtil.readAsBytes("f:\\test3.html");
		if (contentB == null || contentB.length <= 0) {
			System.out.println("Empty html document , exist .");
			return;
		}
		String htmlStr = new String(contentB, "utf-8");

		PoiUtilII poiUtil = new PoiUtilII();

		System.out.println(System.currentTimeMillis());
		poiUtil.transferToExcelDocument(htmlStr,"utf-8","e:\\test.xls");
		System.out.println(System.currentTimeMillis());

	}

}
