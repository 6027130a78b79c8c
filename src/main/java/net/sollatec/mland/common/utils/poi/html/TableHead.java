/*
 * Works out how many grid rows and columns a header block spans. It counts only TableRow children,
 * because addComponent drops every other type. getComponentSize stacks the rows by summing their
 * row counts. Then, for each cell position, it takes the largest column count that any row reports
 * there and adds those up.
 */
package net.sollatec.mland.common.utils.poi.html;

public class TableHead extends HtmlComponent{

	public TableHead()
	{
		super("thead");
	}
	public TableHead(String componentTag) {
		super(componentTag);
	}
	public void addComponent(HtmlComponent component)
	{
		if(component == null)
			return ;
		// Any child that is not a TableRow is ignored, so only rows count toward the size.
		if(component instanceof TableRow){
			this.componentList.add(component);
		}
	}

	public HtmlGridSize getComponentSize() {
		HtmlGridSize gridSize = new HtmlGridSize();
		HtmlComponent component = null;
		int rowCount = 0;
		int columnCount = 0;
		HtmlGridSize tempGridSize = null;
		int maxColumnIndex = 0;
		int tempLength = 0;
		for(int i=0,j=componentList.size();i<j;i++)
		{
			component = componentList.get(i);
			tempGridSize = component.getComponentSize();
			if(component instanceof TableRow)
			{
				tempLength = component.getComponentListLength();
				// maxColumnIndex ends as the largest child count of any row, which bounds the
				// per-position pass below.
				maxColumnIndex = (tempLength > maxColumnIndex)? tempLength : maxColumnIndex;
				rowCount += tempGridSize.getRowCount();
			}
		}
		int tableRowColumnCount = 0;
		int tempColumnCount = 0;
		TableRow tableRow = null;
		// for each column index, take the widest cell among all rows
		for(int i=0; i<maxColumnIndex; i++)
		{
			tempColumnCount = 0;
			for(int j=0,size=componentList.size(); j<size; j++)
			{
				component = componentList.get(j);
				if(component instanceof TableRow)
				{
					tableRow = (TableRow)component;
					tempGridSize = tableRow.getComponentSize(i);
					if(tempGridSize.getColumnCount() > tempColumnCount)
					{
						tempColumnCount = tempGridSize.getColumnCount();
					}
				}
			}
			// Example: rows whose positions report widths 1,2 and 2,1 give 2+2=4 columns. With no
			// rows both loops are skipped and the result is 0 by 0.
			tableRowColumnCount+=tempColumnCount;
		}
		columnCount = (tableRowColumnCount>columnCount)? tableRowColumnCount:columnCount;
		gridSize.setColumnCount(columnCount);
		gridSize.setRowCount(rowCount);
		return gridSize;
	}

}
