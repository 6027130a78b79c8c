/*
 * Builds one legacy .xls workbook with Apache POI's HSSF classes, edits it by sheet name and
 * row/column index, and writes it to a file or an output stream. Nearly every sheet-level method
 * first calls createWorkSheet, which creates the workbook and sheet list on first use and returns
 * an already listed sheet of the same name rather than adding another. Cell and region moves and
 * copies are built from moveCell and copyCell, which carry a cell's string value and style plus
 * its source column width and row height. Style strings such as "align:center;border:1" are split
 * on ';' and then on ':' and applied to a new style object. The instance keeps the workbook and
 * sheet list between calls.
 */
package net.sollatec.mland.common.utils.poi;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Both fields start null and are filled lazily, so any public method can be the first one called.
 */
public class PoiExcelDocument {

	/**
	 * Created on first need by createWorkBook, createWorkSheet, saveToFile or writeToOutputStream,
	 * then reused for the life of the instance.
	 */
	private HSSFWorkbook workBook = null;
	/**
	 * Holds only sheets made through createWorkSheet, in creation order; name lookups search this
	 * list, not the workbook.
	 */
	private ArrayList<HSSFSheet> workSheetList = null;
	
	/**
	 * Repeated calls return the same workbook, so the caller can work on it directly alongside
	 * this class.
	 */
	public HSSFWorkbook createWorkBook() {
		if (this.workBook == null) {
			this.workBook = new HSSFWorkbook();
		}
		return workBook;
	}
	
	/**
	 * Acts as get-or-create: an exact, case-sensitive name match returns the listed sheet,
	 * otherwise a new sheet is added to both the workbook and the list.
	 */
	public HSSFSheet createWorkSheet(String sheetName) {
		if (this.workBook == null) {
			this.workBook = new HSSFWorkbook();
		}
		if (this.workSheetList == null) {
			this.workSheetList = new ArrayList<HSSFSheet>();
		}
		// The default name depends on the list size, so a null name never finds an earlier default
		// sheet: with two sheets listed, null becomes "Untitled_2" and creates it, and the next
		// null call creates "Untitled_3".
		if (sheetName==null || sheetName.equals("")) {
			sheetName = "Untitled_" + workSheetList.size();
		}
		if (this.workSheetList.size() != 0) {
			HSSFSheet sheet = null;
			String tempName = "";
			for (int i=0; i<this.workSheetList.size(); i++) {
				sheet = this.workSheetList.get(i);
				tempName = sheet.getSheetName();
				if (sheetName.equals(tempName)) {
					return sheet;
				}
			}
		}
		HSSFSheet sheet = this.workBook.createSheet(sheetName);
		this.workSheetList.add(sheet);
		return sheet;
	}
	
	/**
	 * A negative row index is clamped to 0, and an existing row is returned as is, so its cells
	 * are kept.
	 */
	public HSSFRow createRow(String sheetName, int rowNo) {
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		if (rowNo < 0) {
			rowNo = 0;
		}
		HSSFRow row = sheet.getRow(rowNo);
		if (row == null) {
			row = sheet.createRow(rowNo);
		}
		return row;
	}
	
	/**
	 * Clamps negative indexes to 0 and reuses any existing row and cell. The value is always
	 * stored as a string, and null becomes an empty string.
	 */
	public HSSFCell createCell(String sheetName, int rowNo, int columnNo, String cellValue) {
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		if (rowNo < 0) {
			rowNo = 0;
		}
		if (columnNo < 0) {
			columnNo = 0;
		}
		HSSFRow row = sheet.getRow(rowNo);
		if (row == null) {
			row = this.createRow(sheetName, rowNo);
		}
		if (cellValue==null) {
			cellValue = "";
		}
		HSSFCell cell = row.getCell(columnNo);
		if (cell==null) {
			cell = row.createCell(columnNo);
		}
		cell.setCellValue(cellValue);
		return cell;
	}
	
	/**
	 * Only reads: it returns null for a missing row or cell, although it still creates the sheet
	 * if the name is new.
	 */
	public HSSFCell getCell(String sheetName, int rowNo, int columnNo) {
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		if (rowNo < 0) {
			rowNo = 0;
		}
		if (columnNo < 0) {
			columnNo = 0;
		}
		HSSFRow row = sheet.getRow(rowNo);
		if (row == null) {
			return null;
		}
		HSSFCell cell = row.getCell(columnNo);
		return cell;
	}
	
	/**
	 * Reading an empty position creates the row and an empty string cell as a side effect. Values
	 * are read only as strings, so a numeric cell makes getStringCellValue throw.
	 */
	public String getCellStringValue(String sheetName, int rowNo, int columnNo) {
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		if (rowNo < 0) {
			rowNo = 0;
		}
		if (columnNo < 0) {
			columnNo = 0;
		}
		HSSFRow row = sheet.getRow(rowNo);
		if (row == null) {
			row = this.createRow(sheetName, rowNo);
		}
		HSSFCell cell = row.getCell(columnNo);
		if (cell==null) {
			cell = this.createCell(sheetName, rowNo, columnNo, "");
		}
		return cell.getStringCellValue();
	}
	
	/**
	 * Unlike createCell, any negative index returns null instead of being clamped. A missing
	 * source row or cell also returns null, which lets the region methods pass over gaps.
	 */
	public HSSFCell moveCell(String sheetName, int orgRowNo, int orgColumnNo, int newRowNo, int newColumnNo) {
		if (orgRowNo < 0) {
			return null;
		}
		if (orgColumnNo < 0) {
			return null;
		}
		if (newRowNo < 0) {
			return null;
		}
		if (newColumnNo < 0) {
			return null;
		}
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		HSSFRow orgRow = sheet.getRow(orgRowNo);
		if (orgRow == null) {
			return null;
		}
		HSSFCell orgCell = orgRow.getCell(orgColumnNo);
		if (orgCell==null) {
			return null;
		}
		//copy original styles
		String orgCellValue = orgCell.getStringCellValue();
		if (orgCellValue==null || orgCellValue.equals("")) {
			orgCellValue = "";
		}
		HSSFCellStyle orgStyle = orgCell.getCellStyle();
		// Width and height belong to the whole source column and row and are applied to the whole
		// target column and row, so other cells there are resized too.
		int orgHeight = orgRow.getHeight();
		int orgWidth = sheet.getColumnWidth(orgColumnNo);
		//set to new cell
		HSSFCell newCell = this.createCell(sheetName, newRowNo, newColumnNo, orgCellValue);
		HSSFRow newRow = newCell.getRow();
		// The target is given the source's style object itself, not a clone.
		newCell.setCellStyle(orgStyle);
		sheet.setColumnWidth(newColumnNo, orgWidth);
		newRow.setHeight((short)orgHeight);
		//remove original cell
		orgRow.removeCell(orgCell);
		//return
		return newCell;
	}
	
	/**
	 * Same steps as moveCell without removing the source. Both cells then share one HSSFCellStyle,
	 * so later edits to that object show in both.
	 */
	public HSSFCell copyCell(String sheetName, int orgRowNo, int orgColumnNo, int newRowNo, int newColumnNo) {
		if (orgRowNo < 0) {
			return null;
		}
		if (orgColumnNo < 0) {
			return null;
		}
		if (newRowNo < 0) {
			return null;
		}
		if (newColumnNo < 0) {
			return null;
		}
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		HSSFRow orgRow = sheet.getRow(orgRowNo);
		if (orgRow == null) {
			return null;
		}
		HSSFCell orgCell = orgRow.getCell(orgColumnNo);
		if (orgCell==null) {
			return null;
		}
		//copy original styles
		String orgCellValue = orgCell.getStringCellValue();
		if (orgCellValue==null || orgCellValue.equals("")) {
			orgCellValue = "";
		}
		HSSFCellStyle orgStyle = orgCell.getCellStyle();
		int orgHeight = orgRow.getHeight();
		int orgWidth = sheet.getColumnWidth(orgColumnNo);
		//set to new cell
		HSSFCell newCell = this.createCell(sheetName, newRowNo, newColumnNo, orgCellValue);
		HSSFRow newRow = newCell.getRow();
		newCell.setCellStyle(orgStyle);
		sheet.setColumnWidth(newColumnNo, orgWidth);
		newRow.setHeight((short)orgHeight);
		return newCell;
	}
	
	/**
	 * Delegates to shiftRows with offset newRowNo - orgRowNo, e.g. row 3 to row 7 shifts by 4, and
	 * row 7 to row 3 by -4. The two true flags copy the row height and reset the source row's
	 * height.
	 */
	public HSSFRow moveSingleRow(String sheetName, int orgRowNo, int newRowNo) {
		if (orgRowNo < 0) {
			return null;
		}
		if (newRowNo < 0) {
			return null;
		}
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		HSSFRow orgRow = sheet.getRow(orgRowNo);
		if (orgRow == null) {
			return null;
		}
		int moveCounts = newRowNo-orgRowNo;
		sheet.shiftRows(orgRowNo, orgRowNo, moveCounts, true, true);
		return orgRow;
	}
	
	/**
	 * The range is inclusive and shifted as one block: rows 2..4 sent to 10 shift by 8 into rows
	 * 10..12. Only the start row must exist, so null means a missing start row even if later rows
	 * exist.
	 */
	public HSSFRow moveMultipleRow(String sheetName, int orgStartRowNo, int orgStopRowNo, int newStartRowNo) {
		if (orgStartRowNo < 0) {
			return null;
		}
		if (orgStopRowNo < 0) {
			return null;
		}
		if (newStartRowNo < 0) {
			return null;
		}
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		HSSFRow orgRow = sheet.getRow(orgStartRowNo);
		if (orgRow == null) {
			return null;
		}
		int moveCounts = newStartRowNo-orgStartRowNo;
		sheet.shiftRows(orgStartRowNo, orgStopRowNo, moveCounts, true, true);
		return orgRow;
	}
	
	/**
	 * Moves the inclusive rectangle cell by cell through moveCell and skips missing source cells.
	 * A stop index below its start makes a count negative, so the loops run zero times and true is
	 * still returned.
	 */
	public boolean moveRegion(String sheetName, int orgStartRowNo, int orgStartColumnNo, int orgStopRowNo, int orgStopColumnNo, int newStartRowNo, int newStartColumnNo) {
		if (orgStartRowNo < 0) {
			return false;
		}
		if (orgStartColumnNo < 0) {
			return false;
		}
		if (orgStopRowNo < 0) {
			return false;
		}
		if (orgStopColumnNo < 0) {
			return false;
		}
		if (newStartRowNo < 0) {
			return false;
		}
		if (newStartColumnNo < 0) {
			return false;
		}
		//get size
		int widthCount = 0;
		int heightCount = 0;
		widthCount = orgStopColumnNo-orgStartColumnNo;
		heightCount = orgStopRowNo-orgStartRowNo;
		// Walking away from the target, from the bottom-right corner for a target further down or
		// right and from the top-left one for a target further up or left, takes each cell before
		// that cell's own position is overwritten.
		for (int rowStep=0; rowStep<=heightCount; rowStep++) {
			// Example: cells (0,0)..(1,1) sent to (1,1) move in the order (1,1), (1,0), (0,1),
			// (0,0), so (1,1) has already moved on to (2,2) before (0,0) lands on it.
			int i = (newStartRowNo > orgStartRowNo) ? heightCount-rowStep : rowStep;
			for (int columnStep=0; columnStep<=widthCount; columnStep++) {
				int j = (newStartColumnNo > orgStartColumnNo) ? widthCount-columnStep : columnStep;
				this.moveCell(sheetName, orgStartRowNo+i, orgStartColumnNo+j, newStartRowNo+i, newStartColumnNo+j);
			}
		}
		return true;
	}
	
	/**
	 * Same as the other moveRegion, but with no stop column: the right edge is the rightmost cell
	 * found in the listed rows.
	 */
	public boolean moveRegion(String sheetName, int orgStartRowNo, int orgStartColumnNo, int orgStopRowNo, int newStartRowNo, int newStartColumnNo) {
		if (orgStartRowNo < 0) {
			return false;
		}
		if (orgStartColumnNo < 0) {
			return false;
		}
		if (orgStopRowNo < 0) {
			return false;
		}
		if (newStartRowNo < 0) {
			return false;
		}
		if (newStartColumnNo < 0) {
			return false;
		}
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		HSSFRow row = null;
		HSSFCell cell = null;
		int maxColumnNo = 0;
		int tempColumnNo = 0;
		// Scans rows orgStartRowNo through orgStopRowNo for the rightmost used column at or
		// beyond orgStartColumnNo. If none is found, maxColumnNo stays 0, so widthCount is
		// negative for any start column above 0 and nothing moves.
		for (int i=orgStartRowNo; i<=orgStopRowNo; i++) {
			row = sheet.getRow(i);
			if (row != null) {
				Iterator cit = row.cellIterator();
				while (cit.hasNext()) {
					cell = (HSSFCell)cit.next();
					tempColumnNo = cell.getColumnIndex();
					if (tempColumnNo >= orgStartColumnNo) {
						if (tempColumnNo > maxColumnNo) {
							maxColumnNo = tempColumnNo;
						}
					}
				}
			}
		}
		int widthCount = 0;
		int heightCount = 0;
		// Example: start column 2 with cells in columns 1, 3 and 5 gives maxColumnNo 5 and
		// widthCount 3, so columns 2..5 move.
		widthCount = maxColumnNo-orgStartColumnNo;
		heightCount = orgStopRowNo-orgStartRowNo;
		for (int rowStep=0; rowStep<=heightCount; rowStep++) {
			int i = (newStartRowNo > orgStartRowNo) ? heightCount-rowStep : rowStep;
			for (int columnStep=0; columnStep<=widthCount; columnStep++) {
				int j = (newStartColumnNo > orgStartColumnNo) ? widthCount-columnStep : columnStep;
				this.moveCell(sheetName, orgStartRowNo+i, orgStartColumnNo+j, newStartRowNo+i, newStartColumnNo+j);
			}
		}
		return true;
	}
	
	/**
	 * Copies the inclusive rectangle through copyCell in the same far-corner-first order as
	 * moveRegion, so where source and target overlap each source cell is read before a copy
	 * replaces it. Missing source cells are skipped, and true is returned even when nothing was
	 * copied.
	 */
	public boolean copyRegion(String sheetName, int orgStartRowNo, int orgStartColumnNo, int orgStopRowNo, int orgStopColumnNo, int newStartRowNo, int newStartColumnNo) {
		if (orgStartRowNo < 0) {
			return false;
		}
		if (orgStartColumnNo < 0) {
			return false;
		}
		if (orgStopRowNo < 0) {
			return false;
		}
		if (orgStopColumnNo < 0) {
			return false;
		}
		if (newStartRowNo < 0) {
			return false;
		}
		if (newStartColumnNo < 0) {
			return false;
		}
		//get size
		int widthCount = 0;
		int heightCount = 0;
		widthCount = orgStopColumnNo-orgStartColumnNo;
		heightCount = orgStopRowNo-orgStartRowNo;
		for (int rowStep=0; rowStep<=heightCount; rowStep++) {
			int i = (newStartRowNo > orgStartRowNo) ? heightCount-rowStep : rowStep;
			for (int columnStep=0; columnStep<=widthCount; columnStep++) {
				int j = (newStartColumnNo > orgStartColumnNo) ? widthCount-columnStep : columnStep;
				this.copyCell(sheetName, orgStartRowNo+i, orgStartColumnNo+j, newStartRowNo+i, newStartColumnNo+j);
			}
		}
		return true;
	}
	
	/**
	 * Each existing source cell goes to the same column of the target row, with its style, width
	 * and height carried by copyCell. The target row is created first, so a source row with no
	 * cells still yields an empty target row.
	 */
	public HSSFRow copySingleRow(String sheetName, int orgRowNo, int newRowNo) {
		if (orgRowNo < 0) {
			return null;
		}
		if (newRowNo < 0) {
			return null;
		}
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		HSSFRow orgRow = sheet.getRow(orgRowNo);
		if (orgRow == null) {
			return null;
		}
		HSSFRow newRow = this.createRow(sheetName, newRowNo);
		if (newRow == null) {
			return null;
		}
		HSSFCell orgCell = null;
		int orgColumnNo = 0;
		Iterator cit = orgRow.cellIterator();
		while (cit.hasNext()) {
			orgCell = (HSSFCell)cit.next();
			orgColumnNo = orgCell.getColumnIndex();
			this.copyCell(sheetName, orgRowNo, orgColumnNo, newRowNo, orgColumnNo);
		}
		return newRow;
	}
	
	public HSSFRow copyMultipleRow(String sheetName, int orgStartRowNo, int orgStopRowNo, int newRowNo) {
		if (orgStartRowNo < 0) {
			return null;
		}
		if (orgStopRowNo < 0) {
			return null;
		}
		if (newRowNo < 0) {
			return null;
		}
		this.createWorkSheet(sheetName);
		HSSFRow newStartRow = null;
		HSSFRow tempRow = null;
		// The range is inclusive. Missing source rows are skipped, and the first row actually
		// copied is returned, or null if none was. A target further down is filled from the last
		// row up, so no source row is overwritten before it is read.
		for (int rowStep=0; rowStep<=(orgStopRowNo-orgStartRowNo); rowStep++) {
			int i = (newRowNo > orgStartRowNo) ? (orgStopRowNo-orgStartRowNo)-rowStep : rowStep;
		 	tempRow = this.copySingleRow(sheetName, orgStartRowNo+i, newRowNo+i);
		 	// When the target is further down the loop runs backwards, so each later non-null row
		 	// replaces the earlier one and the last assignment is the lowest source offset.
		 	// Example: rows 2..4 copied to 5 return row 5 if source row 2 exists.
		 	if (tempRow != null && (newStartRow == null || newRowNo > orgStartRowNo)) {
		 		newStartRow = tempRow;
		 	}
		}
		return newStartRow;
	}
	
	/*
	 * Valid cell styles:
	 * align:left; align:center; align:right; align:justify;
	 * valign:top; valign:middle; valign:bottom;
	 * background-color:aqua;
	 * title:title content
	 */
	public HSSFRow setRowStyle(String sheetName, int rowNo, String cellStyle) {
		// Of the listed keys, generateRowStyle acts only on valign and height here. A missing row
		// returns null, and a negative index is clamped to 0.
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		if (rowNo < 0) {
			rowNo = 0;
		}
		HSSFRow row = sheet.getRow(rowNo);
		if (row == null) {
			return null;
		}
		if (cellStyle==null) {
			cellStyle = "";
		}
		// Entries are not trimmed: in "align:center; valign:top" the second key is " valign",
		// which matches nothing, so entries must be written without surrounding spaces.
		String[] cellStyleArray = cellStyle.split(";");
		// Each call adds a new style to the workbook, and that style replaces whatever style the
		// row had before.
		HSSFCellStyle style = this.workBook.createCellStyle();
		for (int i=0; i<cellStyleArray.length; i++) {
			style = this.generateRowStyle(sheet, row, style, cellStyleArray[i]);
		}
		row.setRowStyle(style);
		return row;
	}
	
	/**
	 * Both a missing row and a missing cell return null, so the cell must be created first, e.g.
	 * with createCell.
	 */
	public HSSFCell setCellStyle(String sheetName, int rowNo, int columnNo, String cellStyle) {
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		if (rowNo < 0) {
			rowNo = 0;
		}
		if (columnNo < 0) {
			columnNo = 0;
		}
		HSSFRow row = sheet.getRow(rowNo);
		if (row == null) {
			return null;
		}
		if (cellStyle==null) {
			cellStyle = "";
		}
		HSSFCell cell = row.getCell(columnNo);
		// like a missing row, a missing cell takes no style
		if (cell == null) {
			return null;
		}
		String[] cellStyleArray = cellStyle.split(";");
		// The new style replaces the cell's previous one rather than merging with it:
		// "align:center" followed by a later call with "border:1" leaves only the borders.
		CellStyle styleHolder = this.workBook.createCellStyle();
		for (int i=0; i<cellStyleArray.length; i++) {
			styleHolder = this.generateCellStyle(sheet, row, cell, styleHolder, cellStyleArray[i]);
		}
		cell.setCellStyle(styleHolder);
		return cell;
	}
	
	/**
	 * Handles one "key:value" entry, with keys matched case-insensitively. Entries without ':' and
	 * unknown keys return the style unchanged. Text after a second ':' is dropped, so "title:a:b"
	 * gives the comment text "a".
	 */
	private CellStyle generateCellStyle(HSSFSheet sheet, HSSFRow row, HSSFCell cell, CellStyle style, String cellStyle) {
		if (style==null) {
			return null;
		}
		if (cellStyle==null) {
			cellStyle = "";
		}
		String[] cellStyleArray = cellStyle.split(":");
		if (cellStyleArray.length < 2) {
			return style;
		}
		if (cellStyleArray[0].equalsIgnoreCase("align")) {
	    	// Align and valign values are compared untrimmed, so "align: center" with a space
	    	// matches no branch and changes nothing.
	    	if (cellStyleArray[1].equalsIgnoreCase("left")) {
				style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
	    	} else if (cellStyleArray[1].equalsIgnoreCase("center")) {
				style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	    	} else if (cellStyleArray[1].equalsIgnoreCase("right")) {
				style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
	    	} else if (cellStyleArray[1].equalsIgnoreCase("justify")) {
				style.setAlignment(HSSFCellStyle.ALIGN_JUSTIFY);
	    	} 
		} else if (cellStyleArray[0].equalsIgnoreCase("valign")) {
			if (cellStyleArray[1].equalsIgnoreCase("top")) {
				style.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
	    	} else if (cellStyleArray[1].equalsIgnoreCase("middle")) {
				style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
	    	} else if (cellStyleArray[1].equalsIgnoreCase("bottom")) {
				style.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
	    	}
		} else if (cellStyleArray[0].equalsIgnoreCase("width")) {
			// "px" and "%" are stripped and treated alike, so "50%" means 50. Text that does not
			// parse prints a stack trace and leaves width 0, which skips the update.
			String widthText = cellStyleArray[1];
			widthText = widthText.trim().toLowerCase();
			widthText = widthText.replaceAll("px", "");
			widthText = widthText.replaceAll("%", "");
			int width = 0;
			try {
				width = Integer.parseInt(widthText);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (width > 0) {
				// Sets the width of the whole column: "width:100px" gives 100 and then 3570 width
				// units.
				sheet.setColumnWidth(cell.getColumnIndex(), (int)(width*35.7));
			}
		} else if (cellStyleArray[0].equalsIgnoreCase("title")) {
			HSSFPatriarch patr = sheet.createDrawingPatriarch();
			// The comment box is anchored at fixed columns 4..6 and rows 2..5, whatever cell the
			// comment belongs to.
			HSSFComment comment = patr.createComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5));
			comment.setString(new HSSFRichTextString(cellStyleArray[1]));
			comment.setAuthor("Sheet Utilities Team");
			cell.setCellComment(comment);
		} else if (cellStyleArray[0].equalsIgnoreCase("border")) {
			// The value is not read: any "border:..." entry, including "border:none", gives thin
			// black borders on all four sides.
			style.setBorderBottom(CellStyle.BORDER_THIN);
			style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderLeft(CellStyle.BORDER_THIN);
			style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderRight(CellStyle.BORDER_THIN);
			style.setRightBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderTop(CellStyle.BORDER_THIN);
			style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		} else if (cellStyleArray[0].equalsIgnoreCase("background-color")
					&& cellStyleArray[1].indexOf("#")==-1) {
	    	// Values containing '#' skip this branch and get no fill. The others are trimmed and
	    	// lowercased; fuchsia and pink both map to PINK, and any unlisted name gives a black
	    	// fill.
	    	if (cellStyleArray[1].trim().toLowerCase().equals("aqua")) {
	    		style.setFillForegroundColor(HSSFColor.AQUA.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("blue")) {
	    		style.setFillForegroundColor(HSSFColor.BLUE.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("fuchsia")) {
	    		style.setFillForegroundColor(HSSFColor.PINK.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("gray")) {
	    		style.setFillForegroundColor(HSSFColor.GREY_50_PERCENT.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("green")) {
	    		style.setFillForegroundColor(HSSFColor.GREEN.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("lime")) {
	    		style.setFillForegroundColor(HSSFColor.LIME.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("maroon")) {
	    		style.setFillForegroundColor(HSSFColor.MAROON.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("navy")) {
	    		style.setFillForegroundColor(HSSFColor.DARK_BLUE.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("olive")) {
	    		style.setFillForegroundColor(HSSFColor.OLIVE_GREEN.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("pink")) {
	    		style.setFillForegroundColor(HSSFColor.PINK.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("purple")) {
	    		style.setFillForegroundColor(HSSFColor.INDIGO.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("red")) {
	    		style.setFillForegroundColor(HSSFColor.RED.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("silver")) {
	    		style.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("teal")) {
	    		style.setFillForegroundColor(HSSFColor.TEAL.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("white")) {
	    		style.setFillForegroundColor(HSSFColor.WHITE.index);
	    	} else if (cellStyleArray[1].trim().toLowerCase().equals("yellow")) {
	    		style.setFillForegroundColor(HSSFColor.YELLOW.index);
	    	} else {
	    		style.setFillForegroundColor(HSSFColor.BLACK.index);
	    	}
			// Without a solid pattern the foreground colour set above would not be drawn as the
			// cell background.
			style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
	    } 
		return style;
	}
	
	/**
	 * Acts only on valign and height. The height goes straight onto the row rather than into the
	 * style that is returned.
	 */
	private HSSFCellStyle generateRowStyle(HSSFSheet sheet, HSSFRow row, HSSFCellStyle style, String cellStyle) {
		if (style==null) {
			return null;
		}
		if (cellStyle==null) {
			cellStyle = "";
		}
		String[] cellStyleArray = cellStyle.split(":");
		if (cellStyleArray.length < 2) {
			return style;
		}
		if (cellStyleArray[0].equalsIgnoreCase("valign")) {
			if (cellStyleArray[1].equalsIgnoreCase("top")) {
				style.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
	    	} else if (cellStyleArray[1].equalsIgnoreCase("middle")) {
				style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
	    	} else if (cellStyleArray[1].equalsIgnoreCase("bottom")) {
				style.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
	    	}
		} else if (cellStyleArray[0].equalsIgnoreCase("height")) {
			String heightText = cellStyleArray[1];
			heightText = heightText.trim().toLowerCase();
			heightText = heightText.replaceAll("px", "");
			heightText = heightText.replaceAll("%", "");
			int height = 0;
			try {
				height = Integer.parseInt(heightText);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (height > 0) {
				// Example: "height:20px" gives 20 * 15.625 = 312.5, cast to 312. Values above 2097
				// exceed the short range, e.g. 2098 gives 32781, which wraps to -32755.
				row.setHeight((short)(height*15.625));
			}
		}
		return style;
	}
	
	/**
	 * Arguments go in CellRangeAddress order, rows then columns, with negatives clamped to 0.
	 * Start and stop are passed through unchanged.
	 */
	public boolean mergeCell(String sheetName, int startRowNo, int stopRowNo, int startColumnNo, int stopColumnNo) {
		HSSFSheet sheet = this.createWorkSheet(sheetName);
		if (startRowNo < 0) {
			startRowNo = 0;
		}
		if (stopRowNo < 0) {
			stopRowNo = 0;
		}
		if (startColumnNo < 0) {
			startColumnNo = 0;
		}
		if (stopColumnNo < 0) {
			stopColumnNo = 0;
		}
		sheet.addMergedRegion(new CellRangeAddress(startRowNo, stopRowNo, startColumnNo, stopColumnNo));
		return true;
	}
	
	public boolean saveToFile(String fileName) {
		if (this.workBook == null) {
			this.workBook = new HSSFWorkbook();
		}
		// A relative name, including the "untitled.xls" default, resolves against the working
		// directory. With no workbook created yet, an empty one is written.
		if (fileName==null || fileName.equals("")) {
			fileName = "untitled.xls";
		}
		FileOutputStream fileOut;
		try {
			fileOut = new FileOutputStream(fileName);
			// The inner finally closes the file even if the write fails; that IOException is then
			// printed and false is returned.
			try {
				this.workBook.write(fileOut);
			} finally {
				fileOut.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Flushes but does not close the stream, so the caller keeps ownership of it. Failures print a
	 * stack trace and return false.
	 */
	public boolean writeToOutputStream (OutputStream outputStream) {
		if (this.workBook == null) {
			this.workBook = new HSSFWorkbook();
		}
		try {
			this.workBook.write(outputStream);
			outputStream.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
