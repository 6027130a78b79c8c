/*
 * Holds the rows of a table footer and measures them as one block of sheet cells; only TableRow
 * children are kept, and null or other components are dropped without error.
 */
package net.sollatec.mland.common.utils.poi.html;

public class TableFoot extends HtmlComponent {
	public TableFoot() {
		super("tfoot");
	}
	public TableFoot(String componentTag) {
		super(componentTag);
	}

	@Override
	public void addComponent(HtmlComponent component) {
		if (component == null) {
			return;
		}
		if (component instanceof TableRow) {
			this.componentList.add(component);
		}
	}
	
	/**
	 * Height is the sum of the rows' heights. Width adds, for each cell position from 0 to the
	 * longest row's length minus one, the widest cell any row has there, so a footer without rows
	 * measures 0 by 0.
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
			} 
		}
		
		int tableRowColumnCount = 0;
		int tempColumnCount = 0;
		for (int i = 0; i < maxColumnIndex; i++) {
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
}
