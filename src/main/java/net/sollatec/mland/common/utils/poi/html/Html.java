/*
 * Root html node whose addComponent keeps only Head and Body children; any other direct child,
 * such as a bare table, is silently dropped with its subtree.
 */
package net.sollatec.mland.common.utils.poi.html;

public class Html extends HtmlComponent {

	public Html() {
		super("html");
	}

	public Html(String tag) {
		super(tag);
	}

	@Override
	public void addComponent(HtmlComponent component) {
		if (component == null) {
			return;
		}
		if (component instanceof Head) {
			this.componentList.add(component);
		} else if (component instanceof Body) {
			this.componentList.add(component);
		}
	}

}
