/*
 * A table cell whose only children are nested tables, while its text stays in its attributes and
 * is written by Table. Table uses its size to step its cursors and to choose between writing text
 * and recursing. Writing it stacks its nested tables one below another from the corner given in
 * paramMapping.
 */
package net.sollatec.mland.common.utils.poi.html;

import java.util.HashMap;

import net.sollatec.mland.common.utils.poi.PoiExcelDocument;

public class TableCell extends HtmlComponent {
	/**
	 * Table skips a cell whose type is TABLECELL_TYPE_VIRTUAL and writes nothing for it.
	 */
	private int cellType = HtmlComponent.TABLECELL_TYPE_TRUETYPE; //0:Common Cell, 1:Disabled Cell  
	
	public TableCell() {
		super("td");
	}
	public TableCell(String componentTag) {
		super(componentTag);
	}
	
	public int getCellType() {
		return cellType;
	}
	public void setCellType(int cellType) {
		this.cellType = cellType;
	}
	/**
	 * Only nested tables are kept; null and any other component are dropped.
	 */
	@Override
	public void addComponent(HtmlComponent component) {
		if (component == null) {
			return;
		}
		if (component instanceof Table) {
			this.componentList.add(component);
		}
	}
	
	/**
	 * A cell with no nested table is 1 by 1. Otherwise it is as wide as its widest nested table
	 * and as tall as its tallest, taking the maximum rather than the sum, so tables of 3 and 2
	 * rows give height 3.
	 */
	@Override
	public HtmlGridSize getComponentSize() {
		HtmlGridSize gridSize = new HtmlGridSize();
		HtmlComponent component = null;
		int rowCount = 1;
		int columnCount = 1;
		HtmlGridSize tempGridSize = null;
		for (int i = 0; i < this.componentList.size(); i++) {
			component = this.componentList.get(i);
			tempGridSize = component.getComponentSize();
			if (tempGridSize.getColumnCount() > columnCount) {
				columnCount = tempGridSize.getColumnCount();
			}
			if (tempGridSize.getRowCount() > rowCount) {
				rowCount = tempGridSize.getRowCount();
			}
		}

		int tempRowSpan = 0;
		int tempColSpan = 0;
		String _tempRowSpan = this.getAttributeValue("rowspan");
		String _tempColSpan = this.getAttributeValue("colspan");

		_tempRowSpan = (_tempRowSpan == null)?"":_tempRowSpan;
		_tempColSpan = (_tempColSpan == null)?"":_tempColSpan;
		
		
		if (!_tempRowSpan.equals("")) {
			try {
				tempRowSpan = Integer.parseInt(_tempRowSpan);
			} catch (NumberFormatException e) {		
			}
		}
		if (!_tempColSpan.equals("")) {
			try {
				tempColSpan = Integer.parseInt(_tempColSpan);
			} catch (NumberFormatException e) {		
			}
		}		

		gridSize.setColumnCount(columnCount);
		gridSize.setRowCount(rowCount);
		
		return gridSize;
	}		
	
	/**
	 * Creates the sheet, then writes each nested table and moves the row corner down by that
	 * table's height, writing it back to paramMapping for the next one; starting at row 5, a 3-row
	 * table puts the next at row 8. The column corner stays at the cell's left edge, and the
	 * advanced row corner is left in paramMapping on return.
	 */
	@Override
	public void generateExcelDocument(PoiExcelDocument poiExcelDocument, HashMap<String, Object> paramMapping, HashMap<String, String> cellMapping) {
		if (poiExcelDocument == null) {
			return;
		}	
		String sheetName = (String) paramMapping.get(HtmlComponent.PARAM_EXCEL_SHEETNAME);
		Integer _leftTopRowIndex = (Integer) paramMapping.get(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX);
		Integer _leftTopColIndex = (Integer) paramMapping.get(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX);

		sheetName = (sheetName == null)?"untitled":sheetName;
		_leftTopRowIndex = (_leftTopRowIndex == null)?new Integer(0):_leftTopRowIndex;
		_leftTopColIndex = (_leftTopColIndex == null)?new Integer(0):_leftTopColIndex;
		
		int leftTopRowIndex = _leftTopRowIndex.intValue();
		int leftTopColIndex = _leftTopColIndex.intValue();
		poiExcelDocument.createWorkSheet(sheetName);
		
		HtmlComponent component = null;
		HtmlGridSize gridSize = null;
		for (int i = 0; i < this.componentList.size(); i++) {
			component = this.componentList.get(i);
			component.generateExcelDocument(poiExcelDocument, paramMapping, cellMapping);
			gridSize = component.getComponentSize();
			leftTopRowIndex = leftTopRowIndex + gridSize.getRowCount();
			//another sub-table maybe exists, specially for merge
			paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX, new Integer(leftTopRowIndex));
			paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX, new Integer(leftTopColIndex));
		}
	}	
}
