package net.sollatec.mland.common.utils.http.htmlparser.xercesbridge;

import org.apache.xerces.xni.NamespaceContext;
import org.cyberneko.html.xercesbridge.XercesBridge_2_2;

/**
 * Bridge for Xerces versions whose NamespaceContext provides
 * declarePrefix(String, String).
 *
 */
public class XercesBridge_2_3
    extends XercesBridge_2_2
{


    /** Constructor. */
    public XercesBridge_2_3()
        throws InstantiationException {

        // check that declarePrefix is available
        try {
            Class params[] = { String.class, String.class };
            // Reflection check. If this Xerces NamespaceContext has no declarePrefix(String,
            // String), construction fails with InstantiationException, and no instance of this
            // bridge can exist.
            NamespaceContext.class.getMethod("declarePrefix", params);
        } // try
        catch (NoSuchMethodException e) {
            throw new InstantiationException(e.getMessage());
        } // catch

    } // <init>()

    //
    // XercesBridge methods
    //

    /** Declares a prefix in the specified namespace context. */
    public void NamespaceContext_declarePrefix(NamespaceContext context,
                                               String prefix, String uri) {
        // Called directly, because the constructor has already confirmed the method exists.
        context.declarePrefix(prefix, uri);
    } // NamespaceContext_declarePrefix(NamespaceContext,String,String)

} // class XercesBridge_2_3
