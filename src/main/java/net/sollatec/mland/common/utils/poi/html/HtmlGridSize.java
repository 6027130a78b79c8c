package net.sollatec.mland.common.utils.poi.html;

/**
 * Rows and columns that an html component takes in the sheet.
 */
public class HtmlGridSize {
	private int rowCount = 0;
	private int columnCount = 0;

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
}
