/*
 * Drives PoiExcelDocument through its sheet, cell, style, merge, move and copy operations, then
 * checks the outcome by saving the workbook and parsing it back with POI's HSSF reader. The
 * helpers read() and text() turn a document into a workbook and a cell into its string, giving
 * null where no row or cell exists, so the assertions see only what was written out.
 */
package net.sollatec.mland.common.utils.poi;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PoiExcelDocumentTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	static HSSFWorkbook read(PoiExcelDocument document) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(document.writeToOutputStream(out));
		return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
	}

	static String text(HSSFSheet sheet, int row, int column) {
		return sheet.getRow(row) == null || sheet.getRow(row).getCell(column) == null ? null
				: sheet.getRow(row).getCell(column).getStringCellValue();
	}

	@Test
	public void cellsStylesMergeAndSaveToFile() throws Exception {
		PoiExcelDocument document = new PoiExcelDocument();
		document.createCell("Data", 0, 0, "name");
		document.createCell("Data", 0, 1, null);
		// Asking again for an existing name returns the same sheet instead of adding a new one.
		assertSame(document.createWorkSheet("Data"), document.createWorkSheet("Data"));
		// An empty name is replaced by Untitled_1, as the second sheet's name shows below.
		document.createWorkSheet("");
		assertEquals("name", document.getCellStringValue("Data", 0, 0));
		// Reading a missing cell gives an empty string, while getCell on a missing row gives null.
		assertEquals("", document.getCellStringValue("Data", 5, 5));
		assertNull(document.getCell("Data", 7, 0));
		// Styles are semicolon-separated key:value pairs; here width 100px becomes column width
		// 3570, border 1 becomes a thin border, and title becomes a cell comment reading note.
		document.setCellStyle("Data", 0, 0, "align:center;valign:bottom;border:1;background-color:red;width:100px;title:note");
		document.createRow("Data", 1);
		// Height 16 is stored as row height 250, as checked below.
		document.setRowStyle("Data", 1, "valign:top;height:16");
		// The arguments are first row, last row, first column and last column, so rows 2 to 3 and
		// columns 0 to 1 give the region A3:B4.
		assertTrue(document.mergeCell("Data", 2, 3, 0, 1));
		File file = temp.newFile("saved.xls");
		assertTrue(document.saveToFile(file.getPath()));

		HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file));
		assertEquals("Data", workbook.getSheetName(0));
		assertEquals("Untitled_1", workbook.getSheetName(1));
		HSSFSheet sheet = workbook.getSheet("Data");
		HSSFCellStyle style = sheet.getRow(0).getCell(0).getCellStyle();
		assertEquals(HSSFCellStyle.ALIGN_CENTER, style.getAlignment());
		assertEquals(HSSFCellStyle.VERTICAL_BOTTOM, style.getVerticalAlignment());
		assertEquals(HSSFCellStyle.BORDER_THIN, style.getBorderTop());
		assertEquals(HSSFColor.RED.index, style.getFillForegroundColor());
		assertEquals(3570, sheet.getColumnWidth(0));
		assertEquals("note", sheet.getRow(0).getCell(0).getCellComment().getString().getString());
		assertEquals(250, sheet.getRow(1).getHeight());
		assertEquals("A3:B4", sheet.getMergedRegion(0).formatAsString());
	}

	@Test
	public void moveAndCopyCellsRowsAndRegions() throws Exception {
		PoiExcelDocument document = new PoiExcelDocument();
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				document.createCell("S", r, c, r + "" + c);
		// Moving empties the source, so (0,0) reads null below, whereas copying keeps 01 at (0,1).
		document.moveCell("S", 0, 0, 5, 5);
		document.copyCell("S", 0, 1, 6, 6);
		// A source outside the filled cells, or at a negative index, gives null.
		assertNull(document.moveCell("S", 9, 9, 0, 0));
		assertNull(document.copyCell("S", -1, 0, 0, 0));
		// The region arguments are first row, first column, last row and last column, then the
		// target's top-left corner: the 2x2 block at (1,1) lands with 11 at (10,10) and 22 at
		// (11,11).
		document.copyRegion("S", 1, 1, 2, 2, 10, 10);
		document.moveRegion("S", 1, 0, 1, 0, 20, 0);
		// Row 2 is copied to row 30, then rows 30 to 31 are copied starting at row 40, so 21
		// reaches (40,1) after two copies.
		document.copySingleRow("S", 2, 30);
		document.copyMultipleRow("S", 30, 31, 40);
		HSSFSheet sheet = read(document).getSheet("S");
		assertNull(text(sheet, 0, 0));
		assertEquals("00", text(sheet, 5, 5));
		assertEquals("01", text(sheet, 0, 1));
		assertEquals("01", text(sheet, 6, 6));
		assertEquals("11", text(sheet, 10, 10));
		assertEquals("22", text(sheet, 11, 11));
		assertEquals("10", text(sheet, 20, 0));
		assertNull(text(sheet, 1, 0));
		assertEquals("22", text(sheet, 30, 2));
		assertEquals("21", text(sheet, 40, 1));

		document = new PoiExcelDocument();
		for (int r = 0; r < 4; r++)
			document.createCell("R", r, 0, "row" + r);
		document.moveSingleRow("R", 0, 8);
		document.moveMultipleRow("R", 1, 2, 10);
		// The five-argument form carries row 3 from column 0 to row 15 at column 2.
		document.moveRegion("R", 3, 0, 4, 15, 2);
		sheet = read(document).getSheet("R");
		assertEquals("row0", text(sheet, 8, 0));
		assertEquals("row1", text(sheet, 10, 0));
		assertEquals("row2", text(sheet, 11, 0));
		assertEquals("row3", text(sheet, 15, 2));
		// A source row with no cells gives null.
		assertNull(document.moveSingleRow("R", 50, 1));

		// targets that overlap their source, and a style for a cell that is not there
		document = new PoiExcelDocument();
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				document.createCell("O", r, c, r + "" + c);
		// Here the target overlaps the source: the block at (1,1) moves to (0,0), leaving 11 at
		// (0,0) and 21 at (1,0).
		document.moveRegion("O", 1, 1, 2, 2, 0, 0);
		// Copying rows 0 and 1 one row down also overlaps, yet row 2 still receives row 1 as it
		// was before the copy, so 21 ends up at (2,0).
		document.copyMultipleRow("O", 0, 1, 1);
		// The cells of row 0 from column 1 onward shift to start at column 3, so 02 moves from
		// column 2 to column 4 while 11 stays at (0,0).
		document.moveRegion("O", 0, 1, 0, 0, 3);
		assertNull(document.setCellStyle("O", 0, 7, "align:center"));
		sheet = read(document).getSheet("O");
		assertEquals("11", text(sheet, 0, 0));
		assertEquals("21", text(sheet, 2, 0));
		assertEquals("02", text(sheet, 0, 4));
	}
}
