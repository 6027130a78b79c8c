package net.sollatec.mland.common.utils.poi;

/**
 * Where PoiUtil is while it writes one table: sheet, last row and column written, border width,
 * the row and column the table starts at, and whether it is nested in a td.
 */
public class PoiExcelCreateStateDataBean {
	public String currentSheetName = "";
	public int currentRowNo = 0;
	public int currentColumnNo = 0;
	public int borderWidth = 0;
	public int startRowNo = 0;
	public int startColumnNo = 0;
	public boolean isInner = false;
}
