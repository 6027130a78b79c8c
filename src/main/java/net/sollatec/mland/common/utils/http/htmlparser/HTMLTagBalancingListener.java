package net.sollatec.mland.common.utils.http.htmlparser;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;

/**
 * Receives notification of start and end elements that the tag
 * balancer ignores.
 *
 */
public interface HTMLTagBalancingListener {


	/**
	 * Called for a start tag the balancer drops instead of passing on.
	 */
	public void ignoredStartElement(QName elementQName, XMLAttributes attributes, Augmentations augs);


	/**
	 * Same, for a dropped end tag.
	 */
	public void ignoredEndElement(QName elementQName, Augmentations augs);
}
