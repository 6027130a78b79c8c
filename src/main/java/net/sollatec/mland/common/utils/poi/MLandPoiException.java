package net.sollatec.mland.common.utils.poi;

/**
 * Checked exception carrying only a message, thrown when a document cannot be turned into a
 * workbook.
 */
public class MLandPoiException extends Exception {

	private static final long serialVersionUID = 1L;

	public MLandPoiException( String str ){
		super(str);
	}
	
}
