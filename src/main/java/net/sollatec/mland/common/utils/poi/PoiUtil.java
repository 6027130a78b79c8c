/*
 * Converts an HTML table document into a spreadsheet built through PoiExcelDocument, then writes
 * it to a stream or saves it to a file. Each public method encodes the string, parses it as XML
 * into a DOM with external entities and external DTD loading turned off, creates a workbook, and
 * hands the root element to one recursive walk. The walk maps each top-level table to a sheet,
 * each tr to a row and each td to one or more cells. A PoiExcelCreateStateDataBean carries the
 * current sheet, row and column through the walk, and a map of occupied positions is shared with
 * nested tables so later cells skip positions already taken. The factory, builder and doc fields
 * are overwritten by every call, so all calls on one instance share them.
 */
package net.sollatec.mland.common.utils.poi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sollatec.mland.common.utils.file.FileUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PoiUtil
{
	private DocumentBuilderFactory factory = null;

	private DocumentBuilder builder = null;

	/**
	 * Holds the tree from the most recent parse; the walk works from the root element passed to
	 * it, not from this field.
	 */
	private Document doc = null;

	/** Largest colspan an HTML table cell can have. */
	private static final int MAX_COLSPAN = 1000;

	/** Largest rowspan an HTML table cell can have. */
	private static final int MAX_ROWSPAN = 65534;

	public PoiUtil()
	{
	}

	/**
	 * Parses, converts and writes the workbook to outputStream. Each parse or encoding failure
	 * prints its stack trace and becomes an MLandPoiException whose message is only the
	 * exception's class name.
	 */
	public void transferToExcelOutputStream( String htmlDocument ,
			                                 String encoding ,
			                                 OutputStream outputStream ) throws MLandPoiException
	{
		// Null or empty input is rejected with an empty-message exception before any encoding or
		// parsing.
		if ( htmlDocument == null || htmlDocument.equals( "" ) )
		{
			throw new MLandPoiException( "" );
		}

		byte[] byteArray = null;
		try
		{
			// The string is parsed as XML, so it must be well formed: an unclosed tag such as a
			// bare br makes the parse fail with SAXException. The XML parser picks the byte
			// encoding from the document's own declaration, or UTF-8 without one, so encoding
			// should agree with it.
			byteArray = htmlDocument.getBytes( encoding );
		}
		catch ( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
			throw new MLandPoiException( "UnsupportedEncodingException" );
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream( byteArray );
		// A new factory per call, so the feature settings below apply to every parse.
		factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Keep the parser from resolving external entities and DTDs, and bound entity expansion
			factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING , true );
			factory.setFeature( "http://xml.org/sax/features/external-general-entities" , false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities" , false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd" , false );
			builder = factory.newDocumentBuilder();
			doc = builder.parse( inputStream );
		}
		catch ( ParserConfigurationException e )
		{
			e.printStackTrace();
			throw new MLandPoiException( "ParserConfigurationException" );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			throw new MLandPoiException( "IOException" );
		}
		catch ( SAXException e )
		{
			e.printStackTrace();
			throw new MLandPoiException( "SAXException" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			throw new MLandPoiException( "Exception" );
		}
		// Merges adjacent text nodes and drops empty ones before the tree is walked.
		doc.normalize();
		Element root = doc.getDocumentElement();
		if ( root == null )
		{
			throw new MLandPoiException( "UnsupportedDocumentFormatException" );
		}
		PoiExcelDocument poiExcelDocument = new PoiExcelDocument();
		// The workbook must exist before the walk asks for sheets, rows and cells.
		poiExcelDocument.createWorkBook();
		// Each top-level table replaces this with its own map, so this one only receives cells met
		// outside any table.
		HashMap<String,String> cellMapping = new HashMap<String,String>();
		// The table branch opens a new sheet only while the bean's currentSheetName is empty.
		poiExcelDocument = generateExcelDocument( root , poiExcelDocument , new PoiExcelCreateStateDataBean() , cellMapping );
		poiExcelDocument.writeToOutputStream( outputStream );
	}

	/**
	 * Runs the same parse and conversion as transferToExcelOutputStream, but saves the workbook to
	 * filePath.
	 */
	public void transferToExcelDocument( String htmlDocument ,
			                             String encoding ,
			                             String filePath ) throws MLandPoiException
	{
		if ( htmlDocument == null || htmlDocument.equals( "" ) )
		{
			throw new MLandPoiException( "" );
		}

		byte[] byteArray = null;
		try
		{
			byteArray = htmlDocument.getBytes( encoding );
		}
		catch ( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
			throw new MLandPoiException( "UnsupportedEncodingException" );
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream( byteArray );
		factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Keep the parser from resolving external entities and DTDs, and bound entity expansion
			factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING , true );
			factory.setFeature( "http://xml.org/sax/features/external-general-entities" , false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities" , false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd" , false );
			builder = factory.newDocumentBuilder();
			doc = builder.parse( inputStream );
		}
		catch ( ParserConfigurationException e )
		{
			e.printStackTrace();
			throw new MLandPoiException( "ParserConfigurationException" );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			throw new MLandPoiException( "IOException" );
		}
		catch ( SAXException e )
		{
			e.printStackTrace();
			throw new MLandPoiException( "SAXException" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			throw new MLandPoiException( "Exception" );
		}
		doc.normalize();
		Element root = doc.getDocumentElement();
		if ( root == null )
		{
			throw new MLandPoiException( "UnsupportedDocumentFormatException" );
		}
		PoiExcelDocument poiExcelDocument = new PoiExcelDocument();
		poiExcelDocument.createWorkBook();
		HashMap<String,String> cellMapping = new HashMap<String,String>();
		poiExcelDocument = generateExcelDocument( root , poiExcelDocument , new PoiExcelCreateStateDataBean() , cellMapping );
		poiExcelDocument.saveToFile(filePath);
	}

	/**
	 * Walks the DOM tree recursively: each top-level table becomes a sheet, each tr a row and each td a cell.
	 * cellMapping records occupied cells as "[row,col]" and columns taken by nested tables as "[*,col]".
	 */
	private PoiExcelDocument generateExcelDocument( Node node ,
			                                        PoiExcelDocument poiExcelDocument ,
			                                        PoiExcelCreateStateDataBean dataBean ,
			                                        HashMap<String,String> cellMapping )
	{
		// Only a null root can reach this, since child loops stop at null before recursing.
		if ( node == null )
		{
			return null;
		}
		int nodeType = -1;
		Node nextChildNode = null;
		// Set after a table so the generic child walk at the end is skipped; otherwise the table's
		// rows would be visited a second time with the outer state.
		boolean flag = false;

		nodeType = node.getNodeType();
		switch ( nodeType )
		{
			case Node.ELEMENT_NODE :
				String tempNodeName = "";
				String tempAttrName = "";
				String tempAttrValue = "";
				// Lowercased so TABLE, Tr and td match alike.
				tempNodeName = node.getNodeName().trim().toLowerCase();

				if ( tempNodeName.equals( "table" ) )
				{
					String sheetName = "";
					int borderWidth = 0;
					// Both id and name set the sheet name, so whichever comes later in the
					// attribute map wins.
					for ( int i = 0 ; node.hasAttributes() && i < node.getAttributes().getLength() ; i++ )
					{
						tempAttrName = node.getAttributes().item( i ).getNodeName().toLowerCase();
						tempAttrValue = node.getAttributes().item( i ).getNodeValue();
						if ( tempAttrName.equals( "id" ) )
						{
							sheetName = tempAttrValue;
						}
						if ( tempAttrName.equals( "name" ) )
						{
							sheetName = tempAttrValue;
						}
						if ( tempAttrName.equals( "border" ) )
						{
							try
							{
								// A non-numeric border prints a trace and leaves 0, so no border
								// style is added to the cells.
								borderWidth = Integer.parseInt( tempAttrValue );
							}
							catch ( NumberFormatException e )
							{
								e.printStackTrace();
							}
						}
					}
					// A table met while a sheet is current gets no sheet, and because flag is
					// still set its contents are not walked at all; tables nested directly in a td
					// are handled by the td branch.
					if ( dataBean.currentSheetName.equals( "" ) )
					{
						PoiExcelCreateStateDataBean tempDataBean = new PoiExcelCreateStateDataBean();
						// A table without id or name writes to the sheet named by default.
						tempDataBean.currentSheetName = poiExcelDocument.createWorkSheet( sheetName ).getSheetName();
						// Row 0 and startColumnNo 1 mean the first tr moves to row 1 with column
						// 0, and its first td moves to column 1, so sheet positions start at 1.
						tempDataBean.currentColumnNo = 0;
						tempDataBean.currentRowNo = 0;
						tempDataBean.borderWidth = borderWidth;
						tempDataBean.startRowNo = 1;
						tempDataBean.startColumnNo = 1;
						// A fresh map per sheet, so occupied positions never carry over to the
						// next table.
						HashMap<String,String> tempCellMapping = new HashMap<String,String>();
						
						nextChildNode = node.getFirstChild();
						while ( nextChildNode != null )
						{
							poiExcelDocument = generateExcelDocument( nextChildNode ,
									                                  poiExcelDocument ,
									                                  tempDataBean , 
									                                  tempCellMapping );
							nextChildNode = nextChildNode.getNextSibling();
						}
					}
					flag = true;
				}

				// Builds the row style in fixed order; for example valign top, style color:red and
				// height 20 give "valign:top;color:red;height:20;".
				if ( tempNodeName.equals( "tr" ) )
				{
					String valign = "";
					String style = "";
					String height = "";
					for ( int i = 0 ; node.hasAttributes() && i < node.getAttributes().getLength() ; i++ )
					{
						tempAttrName = node.getAttributes().item( i ).getNodeName().toLowerCase();
						tempAttrValue = node.getAttributes().item( i ).getNodeValue();
						if ( tempAttrName.equals( "valign" ) )
						{
							valign = tempAttrValue;
						}
						if ( tempAttrName.equals( "height" ) )
						{
							height = tempAttrValue;
						}
						if ( tempAttrName.equals( "style" ) )
						{
							style = tempAttrValue;
						}
					}
					String styleArray = "";
					if ( !valign.equals( "" ) )
					{
						styleArray += "valign:" + valign + ";";
					}
					if ( !style.equals( "" ) )
					{
						styleArray += style + ";";
					}
					if ( !height.equals( "" ) )
					{
						styleArray += "height:" + height + ";";
					}
					dataBean.currentRowNo ++;
					// Set one left of the start column so the next td's increment lands on
					// startColumnNo; for a nested table that is the containing td's column.
					dataBean.currentColumnNo = dataBean.startColumnNo - 1;

					// The row is created before any of its cells. The tr's td children are reached
					// by the generic walk at the end, with this same state.
					poiExcelDocument.createRow( dataBean.currentSheetName , dataBean.currentRowNo );
					if ( !styleArray.equals( "" ) )
					{
						poiExcelDocument.setRowStyle( dataBean.currentSheetName , dataBean.currentRowNo , styleArray );
					}
				}

				if ( tempNodeName.equals( "td" ) )
				{
					// Looks only for the first direct element child named table; deeper or later
					// tables take no part in placement.
					boolean hasTableChild = false;
					Node childNode = node.getFirstChild();
					String childNodeName = "";
					Node tableChildNode = null;
					while ( childNode != null )
					{
						if(childNode.getNodeType() != Node.ELEMENT_NODE){
							childNode = childNode.getNextSibling();
							continue;
						}
						childNodeName = childNode.getNodeName().trim().toLowerCase();
						if (childNodeName == null || !childNodeName.equals( "table" ))
						{
							childNode = childNode.getNextSibling();
							continue;
						}
						hasTableChild = true;
						tableChildNode = childNode;
						break;
					}
					// The text of all descendants joined together, including any nested table's
					// text and whitespace between tags.
					String tempValue = node.getTextContent();
					int colspan = 1;
					int rowspan = 1;

					String align = "";
					String valign = "";
					String style = "";
					String title = "";
					String height = "";
					String width = "";
					String styleArray = "";

					for ( int i = 0 ; node.hasAttributes() && i < node.getAttributes().getLength() ; i++ )
					{
						tempAttrName = node.getAttributes().item( i ).getNodeName().toLowerCase();
						tempAttrValue = node.getAttributes().item( i ).getNodeValue();
						if ( tempAttrName.equals( "colspan" ) )
						{
							// Values above the caps are cut down to them; a non-numeric value
							// throws NumberFormatException, which no catch in this class handles.
							// Zero or negative spans fall through to the plain-cell path.
							colspan = Math.min( Integer.parseInt( tempAttrValue ) , MAX_COLSPAN );
						}
						if ( tempAttrName.equals( "rowspan" ) )
						{
							rowspan = Math.min( Integer.parseInt( tempAttrValue ) , MAX_ROWSPAN );
						}
						if ( tempAttrName.equals( "align" ) )
						{
							align = tempAttrValue;
						}
						if ( tempAttrName.equals( "valign" ) )
						{
							valign = tempAttrValue;
						}
						if ( tempAttrName.equals( "height" ) )
						{
							height = tempAttrValue;
						}
						if ( tempAttrName.equals( "width" ) )
						{
							width = tempAttrValue;
						}
						if ( tempAttrName.equals( "title" ) )
						{
							title = tempAttrValue;
						}
						if ( tempAttrName.equals( "style" ) )
						{
							style = tempAttrValue;
						}
					}
					// The column advances before any skipping past occupied positions.
					dataBean.currentColumnNo ++;
					styleArray = "";
					// The table's border width is put first in every cell's style string.
					if ( dataBean.borderWidth > 0 ) {
						styleArray += "border:" +dataBean.borderWidth+";";
					}
					if ( !align.equals( "" ) )
					{
						styleArray += "align:" + align+";";
					}
					if ( !valign.equals( "" ) )
					{
						styleArray += "valign:" + valign+";";
					}
					if ( !style.equals( "" ) )
					{
						styleArray += style + ";";
					}
					if ( !height.equals( "" ) )
					{
						styleArray += "height:" + height+";";
					}
					if ( !width.equals( "" ) )
					{
						styleArray += "width:" + width+";";
					}
					if ( !title.equals( "" ) )
					{
						styleArray += "title:" + title+";";
					}
					if ( hasTableChild )
					{
						// Starts the nested table one row above and one column left of this td, so
						// its first tr and td increment onto this very position; isInner turns off
						// occupancy skipping for the nested cells.
						PoiExcelCreateStateDataBean tempDataBean = new PoiExcelCreateStateDataBean();
						tempDataBean.currentSheetName = dataBean.currentSheetName;
						tempDataBean.currentColumnNo = dataBean.currentColumnNo - 1;
						tempDataBean.currentRowNo = dataBean.currentRowNo - 1;
						tempDataBean.borderWidth = dataBean.borderWidth;
						tempDataBean.startRowNo = dataBean.currentRowNo;
						tempDataBean.startColumnNo = dataBean.currentColumnNo;
						tempDataBean.isInner = true;
						childNode = tableChildNode.getFirstChild();
						while ( childNode != null )
						{
							poiExcelDocument = generateExcelDocument( childNode ,
									                                  poiExcelDocument ,
									                                  tempDataBean ,
									                                  cellMapping );
							childNode = childNode.getNextSibling();
						}
						// The nested table filled exactly one row ending at this column, so it is
						// written as one ordinary cell holding all of the td's text, nested text
						// included, in place of the nested table's own cell.
						if(tempDataBean.currentColumnNo == dataBean.currentColumnNo && tempDataBean.currentRowNo == dataBean.currentRowNo){
							// Drops the mark left by the nested table's single cell, then moves
							// right past taken positions and writes the whole td as one cell.
							cellMapping.remove("["+dataBean.currentRowNo+","+dataBean.currentColumnNo+"]");
							if(cellMapping!=null&&cellMapping.size()>0){
								
								while(cellMapping.get("["+dataBean.currentRowNo+","+dataBean.currentColumnNo+"]")!=null){
									
									dataBean.currentColumnNo ++;
								}
							}
							poiExcelDocument.createCell( dataBean.currentSheetName , dataBean.currentRowNo , dataBean.currentColumnNo , tempValue );
							if ( !styleArray.equals( "" ) )
							{
								poiExcelDocument.setCellStyle( dataBean.currentSheetName , dataBean.currentRowNo , dataBean.currentColumnNo , styleArray );
							}
							cellMapping.put("["+dataBean.currentRowNo+","+dataBean.currentColumnNo+"]", "["+dataBean.currentRowNo+","+dataBean.currentColumnNo+"]");
							break;
						}
						// The nested table ran over more rows: every earlier cell of this outer
						// row, from startColumnNo up to the column before this td, is copied down
						// and merged vertically. For example, a td at column 3 whose nested table
						// has two rows makes columns 1 and 2 each merge rows r and r+1.
						if ( tempDataBean.currentRowNo != dataBean.currentRowNo )
						{
							int startRowNo = dataBean.currentRowNo;
							int stopRowNo = tempDataBean.currentRowNo;
							int startColumnNo = dataBean.startColumnNo;
							int stopColumnNo = dataBean.currentColumnNo;
							for ( int j = startColumnNo ; j < stopColumnNo  ; j++ )
							{
								for ( int i = startRowNo + 1 ; i <= stopRowNo ; i++ )
								{
									poiExcelDocument.copyCell( dataBean.currentSheetName , startRowNo,j ,i , j  );
								}
								poiExcelDocument.mergeCell( dataBean.currentSheetName , startRowNo,stopRowNo ,j , j  );
							}
						}
						// The nested table ran over more columns: moveRegion is given the earlier
						// rows' block right of this column with a target of stopColumnNo+1, and
						// each earlier row's cell here is copied across and merged to
						// stopColumnNo. For a td at column 2 with a nested table three wide,
						// stopColumnNo is 4. If this is the table's first row, stopRowNo is below
						// startRowNo and the loops do nothing.
						if ( tempDataBean.currentColumnNo != dataBean.currentColumnNo )
						{
							int startRowNo = dataBean.startRowNo;
							int stopRowNo = dataBean.currentRowNo-1;
							int startColumnNo = dataBean.currentColumnNo;
							int stopColumnNo = tempDataBean.currentColumnNo;
							if(stopColumnNo != startColumnNo ){
								poiExcelDocument.moveRegion( dataBean.currentSheetName ,
										                     startRowNo , 
										                     startColumnNo+1 , 
										                     stopRowNo , 
										                     startRowNo, 
										                     stopColumnNo+1);
							}
							for ( int i = startRowNo ; i <= stopRowNo  ; i++ )
							{
								for ( int j = startColumnNo + 1 ; j <= stopColumnNo ; j++ )
								{
									poiExcelDocument.copyCell( dataBean.currentSheetName , i, startColumnNo ,i , j  );
								}
								poiExcelDocument.mergeCell( dataBean.currentSheetName , i,i ,startColumnNo , stopColumnNo  );
							}
							// Marks the added columns for every row, so later outer cells outside
							// nested tables always skip them.
							for ( int j = startColumnNo + 1 ; j <= stopColumnNo ; j++ )
							{
								cellMapping.put( "[*,"+j+"]" , "[*,"+j+"]" );
							}
						}
						
						
						// The outer state jumps to the nested table's last position, so the next
						// td of this outer tr goes to the nested table's last row, right of its
						// last column.
						dataBean.currentColumnNo = tempDataBean.currentColumnNo ;
						dataBean.currentRowNo = tempDataBean.currentRowNo ;
						break;
					}
					if ( colspan > 1 || rowspan > 1 )
					{
						// Like a plain cell, a spanning one starts right of the cells already taken.
						while(!dataBean.isInner && (cellMapping.get("["+dataBean.currentRowNo+","+dataBean.currentColumnNo+"]")!=null
								|| cellMapping.get("[*,"+dataBean.currentColumnNo+"]")!=null)){
							dataBean.currentColumnNo ++;
						}
						int startColNo = dataBean.currentColumnNo;
						int stopColNo = dataBean.currentColumnNo + colspan - 1;
						int startRowNo = dataBean.currentRowNo;
						int stopRowNo = dataBean.currentRowNo + rowspan - 1;
						for ( int i = startRowNo ; i <= stopRowNo ; i++ )
						{
							for ( int j = startColNo ; j <= stopColNo ; j++ )
							{
								// Every spanned position gets the same text and is marked taken;
								// only the top-left one gets the style.
								poiExcelDocument.createCell( dataBean.currentSheetName , i , j , tempValue );
								cellMapping.put( "["+i+","+j+"]" , "["+i+","+j+"]" );
							}
						}
						if ( startColNo != stopColNo || startRowNo != stopRowNo )
						{
							poiExcelDocument.mergeCell( dataBean.currentSheetName ,
									                    startRowNo ,
									                    stopRowNo ,
									                    startColNo ,
									                    stopColNo );
						}
						if ( !styleArray.equals( "" ) )
						{
							poiExcelDocument.setCellStyle( dataBean.currentSheetName , startRowNo , startColNo , styleArray );
						}
						// Left on the last spanned column so the next td's increment lands just
						// right of the span.
						dataBean.currentColumnNo = stopColNo;
						break;
					}
					else
					{
						// Nested cells are never shifted, so they stay aligned under the
						// containing td.
						if(cellMapping!=null&&cellMapping.size()>0&&!dataBean.isInner){
							
							while(cellMapping.get("["+dataBean.currentRowNo+","+dataBean.currentColumnNo+"]")!=null
									|| cellMapping.get("[*,"+dataBean.currentColumnNo+"]")!=null){
								dataBean.currentColumnNo ++;
								continue;
							}
						}
						poiExcelDocument.createCell( dataBean.currentSheetName , dataBean.currentRowNo , dataBean.currentColumnNo , tempValue );
						if ( !styleArray.equals( "" ) )
						{
							poiExcelDocument.setCellStyle( dataBean.currentSheetName , dataBean.currentRowNo , dataBean.currentColumnNo , styleArray );
						}
						// Marks the position so cells on later rows spanning into it move past.
						cellMapping.put("["+dataBean.currentRowNo+","+dataBean.currentColumnNo+"]", "["+dataBean.currentRowNo+","+dataBean.currentColumnNo+"]");
						break;
					}
				}
				break;
			default :
				break;
		}
		if ( flag )
		{
			return poiExcelDocument;
		}
		else
		{
			// For a tr this reaches its td children. For a td it walks the children again; a
			// nested table there hits the table branch with a current sheet and is ignored.
			nextChildNode = node.getFirstChild();
			while ( nextChildNode != null )
			{
				poiExcelDocument = generateExcelDocument( nextChildNode ,
						                                  poiExcelDocument ,
						                                  dataBean , 
						                                  cellMapping);
				nextChildNode = nextChildNode.getNextSibling();
			}
			return poiExcelDocument;
		}
	}

	/**
	 * Converts a fixed local HTML file to a fixed spreadsheet path.
	 */
	public static void main( String[] args ) throws IOException, MLandPoiException
	{
		FileUtil fileUtil = new FileUtil();
		byte[] fileBytes = fileUtil.readAsBytes( "f:\\test.html" );
		if ( fileBytes == null || fileBytes.length <= 0 )
		{
			System.out.println( "Empty html document , exist ." );
		}
		else
		{
			// Decodes as UTF-8 and passes utf-8 back, so the file's bytes reach the parser
			// unchanged.
			String htmlDocument = new String( fileBytes , "utf-8" );
			PoiUtil poiUtil = new PoiUtil();
			poiUtil.transferToExcelDocument( htmlDocument ,
					                        "utf-8" ,
					                        "e:\\test.xls" );

		}
	}

}
