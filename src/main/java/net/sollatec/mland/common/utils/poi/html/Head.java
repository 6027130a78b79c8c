/*
 * Head node that reports a 0 by 0 grid, so head content adds no rows or columns to the size of the
 * enclosing html.
 */
package net.sollatec.mland.common.utils.poi.html;

public class Head extends HtmlComponent {

	public Head() {
		super("head");
	}

	public Head(String tag) {
		super(tag);
	}
	
	@Override
	public HtmlGridSize getComponentSize(){
		HtmlGridSize gsize = new HtmlGridSize();
		gsize.setRowCount(0);
		gsize.setColumnCount(0);
		return gsize;
	}

}
