/*
 * Routes every SAX error, entity lookup, skipped entity and DTD start to fail, so a parse using it
 * stops at the first such event.
 */
package drm;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

// A SAX handler that rejects entity resolution, DTDs, skipped entities and
// malformed XML input.
public abstract class SafeXmlHandler extends DefaultHandler2 {
    public abstract Void fail();

    @Override
    public final void error(SAXParseException sAXParseException) {
        fail();
        // If fail returns, throw null raises NullPointerException, so no override here returns
        // normally.
        throw null;
    }

    @Override
    public final void fatalError(SAXParseException sAXParseException) {
        fail();
        throw null;
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId) {
        fail();
        throw null;
    }

    /**
     * This overload comes from EntityResolver2 through DefaultHandler2 and must be blocked as
     * well.
     */
    @Override
    public final InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
        fail();
        throw null;
    }

    @Override
    public final void skippedEntity(String name) {
        fail();
        throw null;
    }

    @Override
    public final void startDTD(String name, String publicId, String systemId) {
        fail();
        throw null;
    }
}
