/*
 * Holds the cells of one table row and reports the grid area they cover when placed side by side.
 * addComponent keeps TableCell and THead children and drops anything else. getComponentSize
 * combines the children's own sizes.
 */
package net.sollatec.mland.common.utils.poi.html;

import java.util.HashMap;

import net.sollatec.mland.common.utils.poi.PoiExcelDocument;

public class TableRow extends HtmlComponent{

	public TableRow()
	{
		super("tr");
	}
	public TableRow(String componentTag) {
		super(componentTag);
	}
	public void addComponent(HtmlComponent component)
	{
		if(component == null)
			return ;
		// Null children and children of any other type are skipped without error.
		if(component instanceof TableCell)
		{
			this.componentList.add(component);
		}
		else if(component instanceof THead)
		{
			this.componentList.add(component);
		}
	}
	public void generateExcelDocument(PoiExcelDocument poiExcelDocument, HashMap<String, Object> paramMapping) {
	}
	
	/**
	 * Row count is the tallest child's and column count the sum of the children's. A child
	 * reporting -1 for a dimension is left out of that dimension.
	 */
	public HtmlGridSize getComponentSize() {
		HtmlGridSize gridSize = new HtmlGridSize();
		int maxRowCount = 0;
		int maxColumnCount = 0;
		HtmlGridSize tempGridSize = null;
		// Example: children of 2x1 and 1x3 (rows by columns) give 2 rows and 4 columns, and an
		// empty row gives 0 by 0.
		for(int i=0;i<this.componentList.size();i++)
		{
			tempGridSize = this.componentList.get(i).getComponentSize();
			if(tempGridSize.getColumnCount()!=-1){
				maxColumnCount += tempGridSize.getColumnCount();
			}
			if(tempGridSize.getRowCount()!=-1){
				maxRowCount = (tempGridSize.getRowCount()>maxRowCount)? tempGridSize.getRowCount():maxRowCount;
			}
		}
		gridSize.setRowCount(maxRowCount);
		gridSize.setColumnCount(maxColumnCount);
		return gridSize;
	}

}
