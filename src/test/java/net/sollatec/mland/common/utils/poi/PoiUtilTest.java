/*
 * Converts HTML table markup into Excel sheets with PoiUtil and PoiUtilII, and checks the results
 * through describe(), which prints each sheet's text row by row followed by its merged regions in
 * sorted order. Both converters repeat a spanned cell's text in every cell it covers and merge the
 * span, starting their output at row 1 and column 1. Failure cases check that bad input surfaces
 * as MLandPoiException with a message naming the failure, and that each main prints a notice when
 * its sample document is absent.
 */
package net.sollatec.mland.common.utils.poi;

import static net.sollatec.mland.common.StandardOutput.capture;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import net.sollatec.mland.common.utils.poi.html.HtmlComponent;
import net.sollatec.mland.common.utils.poi.html.Table;
import net.sollatec.mland.common.utils.poi.html.TableBody;
import net.sollatec.mland.common.utils.poi.html.TableCell;
import net.sollatec.mland.common.utils.poi.html.TableRow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PoiUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The column span repeats A in two cells and merges B2:C2; C's row span covers rows 2 and 3,
	 * so F and G shift right past it.
	 */
	static final String SPANS = "<table border=\"1\"><tr><td colspan=\"2\">A</td><td>B</td></tr>"
			+ "<tr><td rowspan=\"2\">C</td><td>D</td><td>E</td></tr><tr><td>F</td><td>G</td></tr></table>";
	/**
	 * The inner two-row table sits in the second cell of the first outer row, so that row grows to
	 * two sheet rows.
	 */
	static final String NESTED = "<table><tr><td>X</td><td><table><tr><td>n1</td></tr><tr><td>n2</td></tr></table></td>"
			+ "<td>Y</td></tr><tr><td>Z</td></tr></table>";

	/** Each row as "row:text,text,..." with "-" for a missing cell, then the merged regions. */
	static String describe(HSSFSheet sheet) {
		StringBuilder text = new StringBuilder();
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			HSSFRow row = sheet.getRow(r);
			if (row == null)
				continue;
			text.append(r).append(':');
			// Starts at column 1 because the converters leave column 0 empty; getLastCellNum is
			// one past the last cell, so the last value is followed by a space instead of a comma.
			for (int c = 1; c < row.getLastCellNum(); c++)
				text.append(row.getCell(c) == null ? "-" : row.getCell(c).getStringCellValue()).append(c + 1 < row.getLastCellNum() ? "," : " ");
		}
		List<String> merged = new ArrayList<String>();
		for (int m = 0; m < sheet.getNumMergedRegions(); m++)
			merged.add(sheet.getMergedRegion(m).formatAsString());
		// Sorted so that the expected string does not depend on the order in which regions were
		// added.
		Collections.sort(merged);
		return text.append(merged).toString();
	}

	static HSSFWorkbook read(byte[] bytes) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(bytes));
	}

	@Test
	public void tableMarkupBecomesSheetsWithMergedSpans() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The id on the first table and the name on the second become their sheet names, so one
		// document yields two sheets.
		new PoiUtil().transferToExcelOutputStream("<doc>" + SPANS.replace("<table", "<table id=\"Spans\"") + NESTED.replace("<table>", "<table name=\"Nested\">") + "</doc>", "utf-8", out);
		HSSFWorkbook workbook = read(out.toByteArray());
		assertEquals("1:A,A,B 2:C,D,E 3:C,F,G [B2:C2, B3:B4]", describe(workbook.getSheet("Spans")));
		// X is merged over the two rows that the inner table makes (B2:B3), Y is written only in
		// the second of them, and Z fills the next row.
		assertEquals("1:X,n1 2:X,n2,Y 3:Z [B2:B3]", describe(workbook.getSheet("Nested")));
		// border="1" on the table becomes a thin left border, whose style value is 1.
		assertEquals(1, workbook.getSheet("Spans").getRow(1).getCell(1).getCellStyle().getBorderLeft());

		File file = new File(temp.getRoot(), "spans.xls");
		new PoiUtil().transferToExcelDocument(SPANS, "utf-8", file.getPath());
		assertEquals("1:A,A,B 2:C,D,E 3:C,F,G [B2:C2, B3:B4]", describe(new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0)));

		// a one-cell nested table, and a span beside a cell taken from the row above
		out = new ByteArrayOutputStream();
		new PoiUtil().transferToExcelOutputStream("<table><tr><td>a</td><td><table><tr><td>x</td></tr></table></td><td rowspan=\"2\">c</td></tr>"
				+ "<tr><td colspan=\"2\">d</td></tr></table>", "utf-8", out);
		// The inner one-cell table adds no row; c's row span merges D2:D3, and d's column span
		// starts at B3 beside it, merging B3:C3.
		assertEquals("1:a,x,c 2:d,d,c [B3:C3, D2:D3]", describe(read(out.toByteArray()).getSheetAt(0)));
	}

	@Test
	public void htmlBecomesSheetThroughComponents() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PoiUtilII().transferToExcelOutputStream("<html><head></head><body>" + SPANS + "</body></html>", "utf-8", out);
		// PoiUtilII writes to a sheet named untitled here and to one named TEST when saving to a
		// file, as the two sheet lookups show.
		assertEquals("1:A,A,B 2:C,D,E 3:C,F,G [B2:C2, B3:B4]", describe(read(out.toByteArray()).getSheet("untitled")));

		File file = new File(temp.getRoot(), "nested.xls");
		new PoiUtilII().transferToExcelDocument("<html><body>" + NESTED + "</body></html>", "utf-8", file.getPath());
		// Unlike PoiUtil, this converter repeats Y in both rows that the inner table makes and
		// merges them as D2:D3.
		assertEquals("1:X,n1,Y 2:X,n2,Y 3:Z [B2:B3, D2:D3]", describe(new HSSFWorkbook(new FileInputStream(file)).getSheet("TEST")));

		// a wide nested table widens its own column only, and no cell already wider
		out = new ByteArrayOutputStream();
		new PoiUtilII().transferToExcelOutputStream("<table><tr><td><table><tr><td>n1</td><td>n2</td></tr></table></td><td>b</td><td>c</td></tr>"
				+ "<tr><td>d</td><td>e</td><td>f</td></tr></table>", "utf-8", out);
		// The two-cell inner table makes the first column two cells wide, so d in the row below is
		// stretched and merged as B3:C3, while b and c just shift right.
		assertEquals("1:n1,n2,b,c 2:d,d,e,f [B3:C3]", describe(read(out.toByteArray()).getSheet("untitled")));
		out = new ByteArrayOutputStream();
		new PoiUtilII().transferToExcelOutputStream("<table><tr><td colspan=\"3\">w</td><td>z</td></tr>"
				+ "<tr><td><table><tr><td>n1</td><td>n2</td></tr></table></td><td>b</td></tr></table>", "utf-8", out);
		// The first row's three-column span is already wider than the inner table, so that column
		// is not widened; row 1 keeps an empty cell before z, and row 2 stays unmerged.
		assertEquals("1:w,w,w,-,z 2:n1,n2,b [B2:D2]", describe(read(out.toByteArray()).getSheet("untitled")));
		// A row with no enclosing table is still laid out, and the grid size is printed to
		// standard output.
		String printed = capture(() -> new PoiUtilII().transferToExcelOutputStream("<tr><td>a</td><td>b</td><td>c</td></tr>", "utf-8", new ByteArrayOutputStream()));
		assertTrue(printed, printed.contains("Grid Size = [row:1,column:3]"));

		// rows inside a body section
		Table table = new Table();
		TableBody body = new TableBody();
		TableRow row = new TableRow();
		TableCell cell = new TableCell();
		HashMap<String, String> text = new HashMap<String, String>();
		// Cell text is carried as an attribute stored under the text-content key.
		text.put(HtmlComponent.HTMLCOMPONENT_TEXTCONTENT_TAG, "in body");
		cell.setAttributeMapping(text);
		table.addComponent(body);
		body.addComponent(row);
		row.addComponent(cell);
		PoiExcelDocument document = new PoiExcelDocument();
		// The workbook is created before the tree writes into it; without a converter, the cell
		// lands at row 0, column 0 of the sheet named untitled.
		document.createWorkBook();
		table.generateExcelDocument(document, new HashMap<String, Object>());
		assertEquals("in body", document.getCellStringValue("untitled", 0, 0));
	}

	@Test
	public void emptyOrMalformedInputThrows() {
		// Empty, null and unclosed markup are each run through both converters, writing both to a
		// stream and to a file.
		String[] inputs = { "", null, "<table><tr><td>open</table>" };
		for (String input : inputs) {
			for (int way = 0; way < 4; way++) {
				try {
					if (way == 0)
						new PoiUtil().transferToExcelOutputStream(input, "utf-8", new ByteArrayOutputStream());
					else if (way == 1)
						new PoiUtil().transferToExcelDocument(input, "utf-8", new File(temp.getRoot(), "x.xls").getPath());
					else if (way == 2)
						new PoiUtilII().transferToExcelOutputStream(input, "utf-8", new ByteArrayOutputStream());
					else
						new PoiUtilII().transferToExcelDocument(input, "utf-8", new File(temp.getRoot(), "x.xls").getPath());
					fail(input + " through way " + way);
				} catch (MLandPoiException expected) {
					// Null or empty input gives an empty message, while malformed markup gives the
					// parser's exception name.
					assertEquals(input == null || input.isEmpty() ? "" : "SAXException", expected.getMessage());
				}
			}
		}
		// No failing call leaves a file behind.
		assertFalse(new File(temp.getRoot(), "x.xls").exists());
		for (int way = 0; way < 2; way++) {
			try {
				if (way == 0)
					new PoiUtilII().transferToExcelOutputStream("<div><table><tr><td>a</td></tr></table></div>", "utf-8", new ByteArrayOutputStream());
				else
					new PoiUtilII().transferToExcelDocument("<div/>", "utf-8", new File(temp.getRoot(), "x.xls").getPath());
				fail("div through way " + way);
			} catch (MLandPoiException expected) {
				assertEquals("UnsupportedDocumentFormatException", expected.getMessage());
			}
		}
	}

	@Test
	public void mainsReportAMissingSampleDocument() throws Exception {
		String printed = capture(() -> {
			PoiUtil.main(new String[0]);
			PoiUtilII.main(new String[0]);
		});
		// Line endings are normalized so the comparison holds on any platform.
		assertEquals("Empty html document , exist .\nEmpty html document , exist .", printed.trim().replace("\r", ""));
	}
}
