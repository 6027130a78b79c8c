/*
 * Base node of the component tree built from parsed XHTML. Each node holds its tag, an attribute
 * map that also carries its own text under a reserved key, and an ordered list of child nodes.
 * Size, markup and workbook output are computed by walking the children recursively: rows add up,
 * columns take the maximum, and generateExcelDocument by default just hands the shared parameter
 * map to each child in order so that subclasses can write cells.
 */
package net.sollatec.mland.common.utils.poi.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sollatec.mland.common.utils.poi.PoiExcelDocument;

public abstract class HtmlComponent {

	/**
	 * Reserved attribute-map key for the element's trimmed text; getAttributesAsString skips it
	 * and getTextContent reads it.
	 */
	public static final String HTMLCOMPONENT_TEXTCONTENT_TAG = "$HTMLCOMPONENT_TEXTCONTENT_TAG$";
	
	public static final String PARAM_EXCEL_SHEETNAME = "ParamExcelSheetName";
	public static final String PARAM_EXCEL_LEFTTOP_ROWINDEX = "ParamExcelLeftTopRowIndex";
	public static final String PARAM_EXCEL_LEFTTOP_COLINDEX = "ParamExcelLeftTopColIndex";
	
	/**
	 * Cell kinds; VIRTUAL marks the placeholder cells PoiUtilII appends after a cell whose colspan
	 * is above 1.
	 */
	public static final int TABLECELL_TYPE_TRUETYPE = 0;
	public static final int TABLECELL_TYPE_VIRTUAL = 1;
	
	protected HashMap<String, String> attributeMapping = new HashMap<String, String>();
	protected ArrayList<HtmlComponent> componentList = new ArrayList<HtmlComponent>();
	protected String componentTag = "";

	public HtmlComponent(String tag) {
		// A null or empty tag becomes unknown_tag, so the constructor never leaves the tag empty.
		if (tag == null || tag.equals("")) {
			this.componentTag = "unknown_tag";
		} else {
			this.componentTag = tag;
		}
	}

	public String getComponentTag() {
		return this.componentTag;
	}

	public void setComponentTag(String tag) {
		this.componentTag = tag;
	}

	public HashMap<String, String> getAttributeMapping() {
		return this.attributeMapping;
	}

	public void setAttributeMapping(HashMap<String, String> attributeMapping) {
		// Keeps the caller's map itself, so later changes to it show up in this node.
		this.attributeMapping = attributeMapping;
	}

	public StringBuffer getAttributesAsString() {
		StringBuffer retBuffer = new StringBuffer();
		if (this.attributeMapping == null || this.attributeMapping.isEmpty()) {
			return retBuffer;
		}
		Set keyset = this.attributeMapping.keySet();
		Iterator keyIt = keyset.iterator();
		String key = "";
		String value = "";
		// HashMap order is unspecified, so attribute order can differ from the source; values are
		// inserted as they are, and each pair ends with a space, e.g. colspan="2" followed by a
		// space.
		while (keyIt.hasNext()) {
			key = (String) keyIt.next();
			value = this.attributeMapping.get(key);
			if( key.equals(HtmlComponent.HTMLCOMPONENT_TEXTCONTENT_TAG) ){
				continue;
			}
			retBuffer.append(key + "=\"" + value + "\" ");
		}
		return retBuffer;
	}

	public StringBuffer getTextContent() {
		StringBuffer retBuffer = new StringBuffer();
		if (this.attributeMapping == null || this.attributeMapping.isEmpty()) {
			return retBuffer;
		}
		String value = this.attributeMapping
				.get(HtmlComponent.HTMLCOMPONENT_TEXTCONTENT_TAG);
		value = (value == null ? "" : value);
		retBuffer.append(value);
		return retBuffer;
	}

	public String getAttributeValue(String key) {
		String ret = "";
		// Never returns null: a missing key, an empty map or a null map all give an empty string.
		if (this.attributeMapping != null && !this.attributeMapping.isEmpty()) {
			ret = this.attributeMapping.get(key);
			ret = (ret == null ? "" : ret);
		}
		return ret;
	}

	public void setAttributeValue(String key, String value) {
		if (key == null || key.equals("")) {
			return;
		}
		if (this.attributeMapping == null) {
			this.attributeMapping = new HashMap<String, String>();
		}
		this.attributeMapping.put(key, value);
	}

	public void setComponentAttributeValue(int componentIndex, String key,
			String value) {
		if (key == null || key.equals("")) {
			return;
		}
		if (componentList == null) {
			return;
		} else {
			// An index at or past the end is ignored.
			if (componentIndex < componentList.size()) {
				if (componentList.get(componentIndex) == null) {
					return;
				}
				componentList.get(componentIndex).setAttributeValue(key, value);
			}
		}
	}

	public int getComponentListLength() {
		if (this.componentList == null) {
			return 0;
		} else {
			return this.componentList.size();
		}
	}

	public HtmlComponent getComponent(int index) {
		if (this.componentList == null) {
			return null;
		} else {
			return this.componentList.get(index);
		}
	}

	public void insertComponent(int index, HtmlComponent component) {
		if (this.componentList == null) {
			return;
		} else {
			// Goes straight to the list, bypassing any filtering a subclass adds in addComponent.
			this.componentList.add(index, component);
		}
	}

	public HtmlGridSize getComponentSize() {

		HtmlGridSize retSize = new HtmlGridSize();
		int maxRowCount = 0;
		int maxColumnCount = 0;
		HtmlGridSize tempSize = null;

		// Example: children sized 2 rows by 3 columns and 4 by 5 give 6 by 5. A count of -1 is
		// left out of its axis, and a node with no children is 0 by 0.
		for (int i = 0; i < this.componentList.size(); i++) {
			tempSize = this.componentList.get(i).getComponentSize();
			if (tempSize.getColumnCount() != -1) {
				if (tempSize.getColumnCount() > maxColumnCount) {
					maxColumnCount = tempSize.getColumnCount();
				}
			}
			if (tempSize.getRowCount() != -1) {
				maxRowCount += tempSize.getRowCount();
			}
		}

		retSize.setRowCount(maxRowCount);
		retSize.setColumnCount(maxColumnCount);

		return retSize;
	}

	public HtmlGridSize getComponentSize(int index) {

		HtmlGridSize retSize = new HtmlGridSize();
		// An index at or past the end returns a new HtmlGridSize with its default counts.
		if (index < this.componentList.size()) {
			retSize = this.componentList.get(index).getComponentSize();
		}
		return retSize;
	}

	public void addComponent(HtmlComponent component) {
		if (component == null) {
			return;
		}
		this.componentList.add(component);
	}

	public boolean hasInnerComponent(String componentTag) {
		HtmlComponent componentI = null;
		for (int i = 0; i < this.componentList.size(); i++) {
			componentI = this.componentList.get(i);
			if (componentI.getComponentTag().equals(componentTag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when rowspan or colspan parses above 1; missing or non-numeric values count as 0, so
	 * rowspan="2" gives true and colspan="x" alone gives false.
	 */
	public boolean hasCrossGrid() {
		int tempRowSpan = 0;
		int tempColSpan = 0;

		String _tempRowSpan = this.getAttributeValue("rowspan");
		String _tempColSpan = this.getAttributeValue("colspan");
		_tempRowSpan = (_tempRowSpan == null ? "" : _tempRowSpan);
		_tempColSpan = (_tempColSpan == null ? "" : _tempColSpan);

		if (!_tempRowSpan.equals("")) {
			try {
				tempRowSpan = Integer.parseInt(_tempRowSpan);
			} catch (NumberFormatException nfe) {
				;
			}
		}

		if (!_tempColSpan.equals("")) {
			try {
				tempColSpan = Integer.parseInt(_tempColSpan);
			} catch (NumberFormatException nfe) {
				;
			}
		}

		if (tempRowSpan <= 1 && tempColSpan <= 1) {
			return false;
		}

		return true;
	}

	public StringBuffer getHtmlDocument() {
		StringBuffer sb = new StringBuffer();
		StringBuffer attrbs = getAttributesAsString();
		if (attrbs != null && attrbs.length() > 0) {
			sb.append("<" + this.componentTag + " ");
			sb.append(attrbs);
			sb.append(">");
		} else {
			sb.append("<" + this.componentTag + ">");
		}

		// Text is written before all children, so text that followed a child in the source moves
		// ahead of it.
		sb.append(getTextContent());

		for (int i = 0; i < this.componentList.size(); i++) {
			sb.append(this.componentList.get(i).getHtmlDocument());
		}

		sb.append("</" + this.componentTag + ">");

		return sb;
	}
	
	
	/**
	 * Default output is pure delegation in list order; nodes that produce cells override this.
	 */
	public void generateExcelDocument(PoiExcelDocument doc ,  HashMap<String, Object> paramMapping){
		
		if( doc == null ){
			return;
		}
		
		HtmlComponent sc = null;
		
		for( int i=0;i<this.componentList.size();i++ ){
			sc = this.componentList.get(i);
			sc.generateExcelDocument(doc, paramMapping);
		}
	}

	
	/**
	 * Same delegation, passing cellMapping unchanged to every child.
	 */
	public void generateExcelDocument(PoiExcelDocument doc , HashMap<String, Object> paramMapping , HashMap<String, String> cellMapping){
		
		if( doc == null ){
			return;
		}
		
		HtmlComponent sc = null;
		
		for( int i=0;i<this.componentList.size();i++ ){
			sc = this.componentList.get(i);
			sc.generateExcelDocument(doc, paramMapping, cellMapping);
		}
	}
	
}
