/*
 * Lays out the direct children of a body element one below another on a new worksheet. The sheet
 * name and top-left position come from paramMapping, which is shared with the children and updated
 * after each of them.
 */
package net.sollatec.mland.common.utils.poi.html;

import java.util.HashMap;

import net.sollatec.mland.common.utils.poi.PoiExcelDocument;

public class Body extends HtmlComponent {

	public Body() {
		super("body");
	}

	public Body(String tag) {
		super(tag);
	}
	
	
	@Override
	public void generateExcelDocument(PoiExcelDocument doc,HashMap<String, Object> paramMapping) {
		if( doc == null ){
			return;
		}
		
		String sheetName = (String)paramMapping.get(HtmlComponent.PARAM_EXCEL_SHEETNAME);
		Integer _leftTopRowIndex = (Integer)paramMapping.get(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX);
		Integer _leftTopColIndex = (Integer)paramMapping.get(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX);

		// A missing sheet name becomes untitled and missing indices 0; these defaults only seed
		// the running total and enter the map after the first child.
		sheetName = (sheetName == null ? "untitled" : sheetName);
		_leftTopRowIndex = (_leftTopRowIndex == null ? new Integer(0) : _leftTopRowIndex);
		_leftTopColIndex = ( _leftTopColIndex == null ? new Integer(0) : _leftTopColIndex);
		
		int leftTopRowIndex = _leftTopRowIndex.intValue();
		int leftTopColIndex = _leftTopColIndex.intValue();
		
		doc.createWorkSheet(sheetName);
		
		HtmlComponent sc = null;
		HtmlGridSize gsize = null;
		for( int i=0;i<this.componentList.size();i++ ){
			sc = this.componentList.get(i);
			sc.generateExcelDocument(doc, paramMapping);
			gsize = sc.getComponentSize();
			// Example: with start row 1, a first table 3 rows high puts the second at row 4; the
			// column is reset to the start column for every child.
			leftTopRowIndex += gsize.getRowCount();
			
			paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX , new Integer(leftTopRowIndex));
			paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX , new Integer(leftTopColIndex));
		}
		
	}
	
	
}
