package net.sollatec.mland.common.utils.http.htmlparser.parsers;

import org.cyberneko.html.HTMLConfiguration;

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
     * @see org.cyberneko.html.HTMLConfiguration
     */
    public SAXParser() {
        super(new HTMLConfiguration());
    } // <init>()

} // class SAXParser
