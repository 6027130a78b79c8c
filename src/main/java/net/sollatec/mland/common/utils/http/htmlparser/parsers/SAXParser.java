package net.sollatec.mland.common.utils.http.htmlparser.parsers;

import net.sollatec.mland.common.utils.http.htmlparser.HTMLConfiguration;

import org.apache.xerces.parsers.AbstractSAXParser;

/**
 * Xerces SAX parser whose parsing is driven by HTMLConfiguration instead of the default XML
 * configuration.
 */
public class SAXParser
    extends AbstractSAXParser
{


    /**
     * Constructs an SAX parser using HTMLConfiguration.
     *
     * @see net.sollatec.mland.common.utils.http.htmlparser.HTMLConfiguration
     */
    public SAXParser() {
        super(new HTMLConfiguration());
    } // <init>()

} // class SAXParser
