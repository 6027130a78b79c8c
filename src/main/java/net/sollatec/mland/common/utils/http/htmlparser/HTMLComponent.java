package net.sollatec.mland.common.utils.http.htmlparser;

import org.apache.xerces.xni.parser.XMLComponent;

/**
 * An XNI component that can report the default values of its
 * features and properties.
 *
 */
public interface HTMLComponent extends XMLComponent {

	/**
	 * Default value this component reports for the given feature identifier.
	 */
	public Boolean getFeatureDefault(String featureId);

	public Object getPropertyDefault(String propertyId);


}
