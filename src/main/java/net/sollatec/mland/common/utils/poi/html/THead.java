/*
 * Node tagged th by default whose addComponent accepts only TableCell children and drops
 * everything else.
 */
package net.sollatec.mland.common.utils.poi.html;

public class THead extends HtmlComponent {

	public THead() {
		super("th");
	}

	public THead(String tag) {
		super(tag);
	}
	
	@Override
	public void addComponent(HtmlComponent component) {
		if (component == null) {
			return;
		}
		if (component instanceof TableCell) {
			this.componentList.add(component);
		}
	}
	
}
