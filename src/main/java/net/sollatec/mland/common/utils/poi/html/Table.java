/*
 * Models an HTML table as rows and row sections, measures it in spreadsheet rows and columns, and
 * writes it into a sheet of a PoiExcelDocument. Writing first runs standareTableStructure once,
 * which flattens head, body and foot sections into direct rows and stretches rowspan and colspan
 * so cells match the tallest cell of their row and the widest cell at their position. Rows and
 * cells are then placed at running cursors offset by the left-top corner in paramMapping.
 * cellMapping records each written slot so later cells step around taken ones. A cell holding
 * nested tables is passed to TableCell, which calls back into Table for each of them.
 */
package net.sollatec.mland.common.utils.poi.html;

import java.util.HashMap;

import net.sollatec.mland.common.utils.poi.PoiExcelDocument;

public class Table extends HtmlComponent {
	/**
	 * Set at the end of standareTableStructure so the restructuring runs at most once per table,
	 * even across several writes.
	 */
	private boolean standareFlag = false;
	public Table() {
		super("table");
	}
	public Table(String componentTag) {
		super(componentTag);
	}
	/**
	 * Keeps only rows and head, body and foot sections; null and any other component are dropped
	 * without error.
	 */
	@Override
	public void addComponent(HtmlComponent component) {
		if (component == null) {
			return;
		}
		if (component instanceof TableRow) {
			this.componentList.add(component);
		} else if (component instanceof TableHead) {
			this.componentList.add(component);
		} else if (component instanceof TableBody) {
			this.componentList.add(component);
		} else if (component instanceof TableFoot) {
			this.componentList.add(component);
		}
	}
	/**
	 * Rows stack, so the row count sums every child's height. The column count is the larger of
	 * the widest section and a sum taken over cell positions 0 through the longest direct row's
	 * length: each position adds the widest cell found there, so a position where one row's cell
	 * is 3 columns wide and another's is 1 adds 3.
	 */
	@Override
	public HtmlGridSize getComponentSize() {
		HtmlGridSize gridSize = new HtmlGridSize();
		HtmlComponent component = null;
		int rowCount = 0;
		int columnCount = 0;
		HtmlGridSize tempGridSize = null;
		
		int maxColumnIndex = 0;
		int tempLength = 0;
		for (int i = 0; i < this.componentList.size(); i++) {
			component = this.componentList.get(i);
			tempGridSize = component.getComponentSize();
			if (component instanceof TableRow) {
				tempLength = component.getComponentListLength();
				if (tempLength > maxColumnIndex) {
					maxColumnIndex = tempLength;
				}
				rowCount = rowCount + tempGridSize.getRowCount();
			} else {
				if (tempGridSize.getColumnCount() > columnCount) {
					columnCount = tempGridSize.getColumnCount();
				}
				rowCount = rowCount + tempGridSize.getRowCount();
			}
		}
		
		int tableRowColumnCount = 0;
		int tempColumnCount = 0;
		for (int i = 0; i <= maxColumnIndex; i++) {
			tempColumnCount = 0;
			for (int j = 0; j < this.componentList.size(); j++) {
				component = this.componentList.get(j);
				if (component instanceof TableRow) {
					tempGridSize = component.getComponentSize(i);
					if (tempGridSize.getColumnCount() > tempColumnCount) {
						tempColumnCount = tempGridSize.getColumnCount();
					}
				}
			}
			tableRowColumnCount = tableRowColumnCount + tempColumnCount;
		}
		if (tableRowColumnCount > columnCount) {
			columnCount = tableRowColumnCount;
		}
		
		gridSize.setColumnCount(columnCount);
		gridSize.setRowCount(rowCount);
		return gridSize;
	}

	public void simplifyTableStructure() {
	}
	
	/**
	 * Changes the table in place so each row covers the same grid. For example, if one cell of a
	 * row holds a 3-row nested table, the other cells of that row get rowspan 3 unless they
	 * already span 3 or more; colspan is raised the same way for each position.
	 */
	public void standareTableStructure() {
		//Adjust the Columns in each row
		if (this.standareFlag) {
			return;
		}
		// Rows of head, body and foot sections take the place of their section, so they are laid
		// out like direct rows.
		for (int i = this.componentList.size() - 1; i >= 0; i--) {
			// Walking backward keeps the indexes still to be visited valid while a section is
			// replaced by its own children at the same index, so the inserted rows keep their
			// order and are not revisited.
			if (!(this.componentList.get(i) instanceof TableRow)) {
				this.componentList.addAll(i, this.componentList.remove(i).componentList);
			}
		}
		
		int maxColumnIndex = 0;
		int maxColumnCount = 0;
		int maxRowCount = 0;
		HtmlComponent rowComponent = null;
		HtmlComponent colComponent = null;
		HtmlGridSize tempGridSize = null;
		
		String _orgRowSpan = "";
		String _orgColSpan = "";
		int orgRowSpan = 0;
		int orgColSpan = 0;
		for (int i = 0; i < this.componentList.size(); i++) {
			rowComponent = this.componentList.get(i);
			if (rowComponent instanceof TableRow) {
				maxRowCount = 0;
				for (int j = 0; j < rowComponent.getComponentListLength(); j++) {
					colComponent = rowComponent.getComponent(j);
					if (colComponent != null) {
						if (colComponent instanceof TableCell) { 
							tempGridSize = colComponent.getComponentSize();
							if (tempGridSize.getRowCount() > maxRowCount) {
								maxRowCount = tempGridSize.getRowCount();
							}
						}
					}
				}
				if (rowComponent.getComponentListLength() > maxColumnIndex) {
					maxColumnIndex = rowComponent.getComponentListLength();
				}
				// Rows whose cells are all one row tall need no change; a missing rowspan is read
				// as 1, and a larger one is never reduced.
				if (maxRowCount > 1) {
					for (int j = 0; j < rowComponent.getComponentListLength(); j++) {
						colComponent = rowComponent.getComponent(j);
						if (colComponent != null) {
							if (colComponent instanceof TableCell) { 
								_orgRowSpan = colComponent.getAttributeValue("rowspan");	
								_orgRowSpan = (_orgRowSpan == null)?"1":_orgRowSpan;
								try {
									orgRowSpan = Integer.parseInt(_orgRowSpan);
								} catch (NumberFormatException e) {	}
								if (orgRowSpan < maxRowCount) {
									colComponent.setAttributeValue("rowspan", ""+maxRowCount);
								}
							}
						}
					}//for item list
				}//if
			}//if
		}//for

		// Column pass over direct rows only; cells at position i get the widest count found at
		// that position.
		for (int i = 0; i < maxColumnIndex; i++) {
			maxColumnCount = 0;
			for (int j = 0; j < this.componentList.size(); j++) {
				rowComponent = this.componentList.get(j);
				if (rowComponent instanceof TableRow) {
					tempGridSize = rowComponent.getComponentSize(i);
					if (tempGridSize.getColumnCount() > maxColumnCount) {
						maxColumnCount = tempGridSize.getColumnCount();
					}
				}
			}//for
			
			if (maxColumnCount > 1) {
				for (int j = 0; j < this.componentList.size(); j++) {
					rowComponent = this.componentList.get(j);
					if (rowComponent instanceof TableRow) {
						// A row with no cell at position i is read as colspan 1.
						_orgColSpan = (i < rowComponent.getComponentListLength()) ? rowComponent.getComponent(i).getAttributeValue("colspan") : null;
						_orgColSpan = (_orgColSpan == null)?"1":_orgColSpan;
						try {
							orgColSpan= Integer.parseInt(_orgColSpan);
						} catch (NumberFormatException e) {	}
						if (orgColSpan < maxColumnCount) {
							rowComponent.setComponentAttributeValue(i, "colspan", ""+maxColumnCount);
						}
					}
				}
			}//if
			
		}//for

		this.standareFlag = true;
	}	
	
	/**
	 * Widest size at position colIndex across all children, 0 for an empty table; writing calls it
	 * after standardization, once sections have been flattened into their rows.
	 */
	public int getMaxColumnCountForColumn(int colIndex) {
		HtmlComponent rowComponent = null;
		HtmlGridSize tempGridSize = null;
		
		int maxColumnCount = 0;
		for (int j = 0; j < this.componentList.size(); j++) {
			rowComponent = this.componentList.get(j);
			tempGridSize = rowComponent.getComponentSize(colIndex);
			if (tempGridSize.getColumnCount() > maxColumnCount) {
				maxColumnCount = tempGridSize.getColumnCount();
			}
		}
		return maxColumnCount;
	}
	
	/**
	 * Tallest TableCell in the child at rowIndex; an index past the end, or a child that is not a
	 * row, gives 0.
	 */
	public int getMaxRowCountForRow(int rowIndex) {
		HtmlComponent rowComponent = null;
		HtmlComponent colComponent = null;
		HtmlGridSize tempGridSize = null;
		
		int maxRowCount = 0;
		if (rowIndex < this.componentList.size()) {
			rowComponent = this.componentList.get(rowIndex);
			if (!(rowComponent instanceof TableRow)) {
				return 0;
			}
			for (int j = 0; j < rowComponent.getComponentListLength(); j++) {
				colComponent = rowComponent.getComponent(j);
				if (colComponent != null) {
					if (colComponent instanceof TableCell) { 
						tempGridSize = colComponent.getComponentSize();
						if (tempGridSize.getRowCount() > maxRowCount) {
							maxRowCount = tempGridSize.getRowCount();
						}
					}
				}
			}
		}
		return maxRowCount;
	}
	
	/**
	 * Starts a top-level write with an empty cellMapping, so slot conflicts are tracked only
	 * within this table and the tables nested in it; a null document writes nothing.
	 */
	@Override
	public void generateExcelDocument(PoiExcelDocument poiExcelDocument, HashMap<String, Object> paramMapping) {
		if (poiExcelDocument == null) {
			return;
		}
		java.util.HashMap<String, String> cellMapping = new HashMap<String, String>();
		generateExcelDocument(poiExcelDocument, paramMapping, cellMapping);
	}	
	/**
	 * generate Excel Document from Table.
	 * @param poiExcelDocument PoiExcelDocument
	 * @param paramMapping HashMap
	 */
	@Override
	public void generateExcelDocument(
			PoiExcelDocument poiExcelDocument, 
			HashMap<String, Object> paramMapping,
			HashMap<String, String> cellMapping
			) {
		if (poiExcelDocument == null) {
			return;
		}	
		// Must run before any cell is placed, since the cursor steps below assume flattened
		// sections and aligned spans; it changes the table itself.
		this.standareTableStructure();
		
		// paramMapping must not be null; nested writes share it and overwrite its left-top keys,
		// and missing values default to sheet "untitled" at corner 0,0.
		String sheetName = (String) paramMapping.get(HtmlComponent.PARAM_EXCEL_SHEETNAME);
		Integer _leftTopRowIndex = (Integer) paramMapping.get(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX);
		Integer _leftTopColIndex = (Integer) paramMapping.get(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX);

		sheetName = (sheetName == null)?"untitled":sheetName;
		_leftTopRowIndex = (_leftTopRowIndex == null)?new Integer(0):_leftTopRowIndex;
		_leftTopColIndex = (_leftTopColIndex == null)?new Integer(0):_leftTopColIndex;
		
		int leftTopRowIndex = _leftTopRowIndex.intValue();
		int leftTopColIndex = _leftTopColIndex.intValue();

		HtmlComponent rowComponent = null;
		HtmlComponent colComponent = null;
		
		// Starting at -1 with a step of 1 puts the first row and cell at index 0. Each row then
		// advances by the tallest cell of the previous row, so a row whose cell holds a 3-row
		// nested table puts the next row 3 rows down; the step is reset only after it has been
		// used.
		int rowIndex = -1;
		int colIndex = -1;
		
		int rowIncreaseCount = 1;
		int colIncreaseCount = 1;
		
		int tempRowSpan = 0;
		int tempColSpan = 0;
		int cellRowIndex = 0;
		int cellColIndex = 0;
		
		String _tempRowSpan = "";
		String _tempColSpan = "";
		String textContent = "";
		String styleArray = "";
		HtmlGridSize tempGridSize = null;
		
		int innerLeftTopRowIndex = 0;
		int innerLeftTopColIndex = 0;
		
		int mergeStartRowNo = 0;
		int mergeStopRowNo = 0;
		int mergeStartColNo = 0;
		int mergeStopColNo = 0;
		
		String cellStyleAlign = "";
		String cellStyleValign = "";
		String cellStyleHeight = "";
		String cellStyleWidth = "";
		String cellStyleTitle = "";
		String cellStyleStyle = "";
		
		String tableStyleBorder = this.getAttributeValue("border");
		tableStyleBorder = (tableStyleBorder == null)?"":tableStyleBorder;
		
		for (int i = 0; i < this.componentList.size(); i++) {
			rowComponent = this.componentList.get(i);
			if (rowComponent instanceof TableRow) {
				rowIndex = rowIndex + rowIncreaseCount;
				colIndex = -1;	//reset the colindex after once i loop
				rowIncreaseCount = 1; 
				colIncreaseCount = 1;
				for (int j = 0; j < rowComponent.getComponentListLength(); j++) {
					colComponent = rowComponent.getComponent(j);
					if (colComponent instanceof TableCell) {
						// colIndex moves by the previous cell's width; a virtual cell still takes
						// this one-column step before it is skipped.
						colIndex = colIndex + colIncreaseCount;
						colIncreaseCount = 1;
						TableCell cell = (TableCell) colComponent;
						if (cell.getCellType() == HtmlComponent.TABLECELL_TYPE_VIRTUAL) { //means Skip This Cell(This Cell Will be merged by another parent/previous cell)   
							continue;							
						}
						tempRowSpan = 1;
						tempColSpan = 1;
						_tempRowSpan = colComponent.getAttributeValue("rowspan");
						_tempColSpan = colComponent.getAttributeValue("colspan");
						textContent = colComponent.getAttributeValue(HtmlComponent.HTMLCOMPONENT_TEXTCONTENT_TAG);
						
						cellStyleAlign = colComponent.getAttributeValue("align");
						cellStyleValign = colComponent.getAttributeValue("valign");
						cellStyleHeight = colComponent.getAttributeValue("height");
						cellStyleWidth = colComponent.getAttributeValue("width");
						cellStyleTitle = colComponent.getAttributeValue("title");
						cellStyleStyle = colComponent.getAttributeValue("style");
						
						_tempRowSpan = (_tempRowSpan == null)?"":_tempRowSpan;
						_tempColSpan = (_tempColSpan == null)?"":_tempColSpan;
						textContent = (textContent == null)?"":textContent;
						cellStyleAlign = (cellStyleAlign == null)?"":cellStyleAlign;
						cellStyleValign = (cellStyleValign == null)?"":cellStyleValign;
						cellStyleHeight = (cellStyleHeight == null)?"":cellStyleHeight;
						cellStyleWidth = (cellStyleWidth == null)?"":cellStyleWidth;
						cellStyleTitle = (cellStyleTitle == null)?"":cellStyleTitle;
						cellStyleStyle = (cellStyleStyle == null)?"":cellStyleStyle;
						
						// An empty or non-numeric span stays 1.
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

						// Builds a name:value; string, so border 1 and align center give
						// "border:1;align:center;", with the cell's raw style text appended
						// unchanged.
						styleArray = "";
						if (!tableStyleBorder.equals("")) {
							styleArray = styleArray + "border:" + tableStyleBorder + ";";
						}
						if (!cellStyleAlign.equals("")) {
							styleArray = styleArray + "align:" + cellStyleAlign + ";";
						}
						if (!cellStyleValign.equals("")) {
							styleArray = styleArray + "valign:" + cellStyleValign + ";";
						}
						if (!cellStyleStyle.equals("")) {
							styleArray = styleArray + cellStyleStyle + ";";
						}						
						if (!cellStyleHeight.equals("")) {
							styleArray = styleArray + "height:" + cellStyleHeight + ";";
						}						
						if (!cellStyleWidth.equals("")) {
							styleArray = styleArray + "width:" + cellStyleWidth + ";";
						}						
						if (!cellStyleTitle.equals("")) {
							styleArray = styleArray + "title:" + cellStyleTitle + ";";
						}						
						
						tempGridSize = colComponent.getComponentSize();
						// The row step is the tallest cell seen in this row and the column step is
						// this cell's width, then widened to the widest cell at the same list
						// position in any row.
						if (tempGridSize.getRowCount() > rowIncreaseCount) {
							rowIncreaseCount = tempGridSize.getRowCount();
						}
						if (tempGridSize.getColumnCount() > colIncreaseCount) {
							colIncreaseCount = tempGridSize.getColumnCount();
						}

						//widen the column step to the widest cell of this column in any row
						int tempMaxCol = this.getMaxColumnCountForColumn(j);
						if (tempMaxCol > tempGridSize.getColumnCount()) {
							colIncreaseCount = tempMaxCol;
						}
						
						//reset value for col and row merge
						mergeStartRowNo = -1;
						mergeStopRowNo = -1;
						mergeStartColNo = -1;
						mergeStopColNo = -1;
						
						// Visits each slot the cell's rowspan and colspan cover from the cursor;
						// the -1 values mark the merge range as not started, so the first slot
						// becomes its start and the last its stop.
						for (int m = leftTopRowIndex + rowIndex; m < leftTopRowIndex + rowIndex + tempRowSpan ; m++) {
							for (int n = leftTopColIndex + colIndex; n < leftTopColIndex + colIndex + tempColSpan; n++) {
								cellRowIndex = m;
								cellColIndex = n;
								//deal with conflicts,should skip more cell
								if (cellMapping != null && cellMapping.size() > 0) {
									// A slot already in cellMapping pushes this one rightward
									// until a free column is found; with the corner at 0,0, a
									// rowspan-2 cell at [0,0] records [1,0], so the next row's
									// first cell is written at [1,1].
									while (cellMapping.get("[" + cellRowIndex + "," + cellColIndex + "]") != null) {
										cellColIndex = cellColIndex + 1;
									}
								}
								if (mergeStartRowNo == -1 && mergeStartColNo == -1) {
									mergeStartRowNo = cellRowIndex;
									mergeStartColNo = cellColIndex;
								}
								mergeStopRowNo = cellRowIndex;
								mergeStopColNo = cellColIndex;

								//when have table inside cell,do not set cell value
								if (tempGridSize.getRowCount() == 1 && tempGridSize.getColumnCount() == 1) {
									// Each covered slot gets the same text and style, and is
									// recorded under its "[row,col]" key before the range is
									// merged.
									poiExcelDocument.createCell(sheetName, cellRowIndex, cellColIndex, textContent);
									//set style
									if (!styleArray.equals("")) {
										poiExcelDocument.setCellStyle(sheetName, cellRowIndex, cellColIndex, styleArray);
									}
									cellMapping.put("[" + cellRowIndex + "," + cellColIndex + "]", 
											"[" + cellRowIndex + "," + cellColIndex + "]");
								}
							}//for
						}//for
						
						//line merge
						if (tempGridSize.getRowCount() == 1 && tempGridSize.getColumnCount() == 1) {
							//only merge Single Table Cell(No sub-table in this cell)
							if (tempRowSpan == 1 && tempColSpan == 1) {
								continue;//don't need merge
							}
							System.out.println("" + mergeStartRowNo + "," + mergeStopRowNo + ","  + mergeStartColNo + ","  + mergeStopColNo);
							// The merge covers the first to the last slot visited, and only when
							// the stops are not before the starts.
							if (mergeStopColNo >= mergeStartColNo && mergeStopRowNo >= mergeStartRowNo) {
								poiExcelDocument.mergeCell(sheetName, mergeStartRowNo, mergeStopRowNo, mergeStartColNo, mergeStopColNo);
							}
						} else {
							//move the excel sheet cursor to inside cell
							innerLeftTopRowIndex = mergeStartRowNo;
							innerLeftTopColIndex = mergeStartColNo;
							// The nested write starts at this cell's first slot; the outer corner
							// is restored afterwards because TableCell leaves paramMapping
							// pointing below its last nested table.
							paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX, new Integer(innerLeftTopRowIndex));
							paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX, new Integer(innerLeftTopColIndex));
							//generate Excel Document
							colComponent.generateExcelDocument(poiExcelDocument, paramMapping, cellMapping);
							//move the excel sheet cursor to outside cell
							paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_ROWINDEX, new Integer(leftTopRowIndex));
							paramMapping.put(HtmlComponent.PARAM_EXCEL_LEFTTOP_COLINDEX, new Integer(leftTopColIndex));
						}
					}//if
				}//for
			}//if
		}//for
	}
	
}
