/*
 * Turns encryption metadata bytes into the algorithms an EncryptionMethodParser collects: parse
 * caps the size, decodeText picks a charset, and parseInto screens the text and runs a
 * namespace-aware SAX parse. parseInto rethrows every failure unchanged, leaving parse to decide:
 * DrmProtocolException propagates, any other Exception gives null.
 */
package drm;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

// Parses XML encryption metadata with a handler that rejects DTDs and entities.
public abstract class XmlEncryptionParser {
    // Element names mapped to their allowed attribute names.
    public static final java.util.Map<String, java.util.Set<String>> ENCRYPTION_SCHEMA;

    static {
        // Empty sets mean the element takes no attributes; one empty set instance is shared by
        // three entries.
        kotlin.Pair[] pairs = new kotlin.Pair[5];
        java.util.Set<String> empty;
        pairs[0] = new kotlin.Pair("encryption", empty = java.util.Collections.emptySet());
        pairs[1] = new kotlin.Pair("EncryptedData", empty);
        pairs[2] = new kotlin.Pair("EncryptionMethod", java.util.Collections.singleton("Algorithm"));
        pairs[3] = new kotlin.Pair("CipherData", empty);
        pairs[4] = new kotlin.Pair("CipherReference", java.util.Collections.singleton("URI"));
        ENCRYPTION_SCHEMA = kotlin.collections.MapsKt.mapOf(pairs);
    }

    public static ArrayList parse(byte[] bytes) {
        // 4194304 bytes is 4 MiB; larger input fails with OVERSIZED before decoding.
        if (bytes.length > 4194304) {
            DrmCrypto.INSTANCE.fail(DrmErrorCode.OVERSIZED);
            throw null;
        }
        EncryptionMethodParser encryptionMethodParser = new EncryptionMethodParser();
        try {
            parseInto(decodeText(bytes), encryptionMethodParser);
        } catch (DrmProtocolException e) {
            throw e;
        } catch (Exception e) {
            // Other Exceptions, such as parser setup or I/O failures, make parse return null; an
            // Error still propagates.
            return null;
        }
        return (ArrayList) encryptionMethodParser.getAlgorithms();
    }

    public static String decodeText(byte[] bytes) {
        // EF BB BF selects UTF-8, FE FF UTF-16BE and FF FE UTF-16LE, skipping the mark; without
        // one the bytes are read as UTF-8.
        if (startsWith(bytes, 239, 187, 191)) {
            return new String(bytes, 3, bytes.length - 3, java.nio.charset.StandardCharsets.UTF_8);
        } else if (startsWith(bytes, 254, 255)) {
            return new String(bytes, 2, bytes.length - 2, java.nio.charset.StandardCharsets.UTF_16BE);
        } else if (startsWith(bytes, 255, 254)) {
            return new String(bytes, 2, bytes.length - 2, java.nio.charset.StandardCharsets.UTF_16LE);
        } else {
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Prefix values are given as 0 to 255 and cast to byte, so 239 matches the signed byte -17; an
     * empty prefix returns true and a shorter array false.
     */
    public static final boolean startsWith(byte[] bytes, int... prefix) {
        if (bytes.length < prefix.length) {
            return false;
        }
        Iterable indices = kotlin.collections.ArraysKt.getIndices(prefix);
        if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
            Iterator iterator = indices.iterator();
            while (iterator.hasNext()) {
                int nextInt = ((kotlin.collections.IntIterator) iterator).nextInt();
                if (bytes[nextInt] != ((byte) prefix[nextInt])) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public static void parseInto(String text, SafeXmlHandler handler) {
        try {
            // Plain substring tests, so the markers fail the parse even inside comments; two UTF-8
            // marks leave a leading U+FEFF and are rejected.
            if (text.startsWith("\ufeff") || text.contains("<!DOCTYPE") || text.contains("<!ENTITY")) {
                handler.fail();
                throw null;
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.setErrorHandler(handler);
            xmlReader.setEntityResolver(handler);
            // This SAX2 property delivers lexical events such as startDTD to the handler.
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
            xmlReader.parse(new InputSource(new StringReader(text)));
        } catch (Throwable thrown) {
            // Rethrows the exact Throwable, so parse can still catch DrmProtocolException by type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked parser exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked at runtime; the RuntimeException return type
        // lets callers write throw.
        throw (T) thrown;
    }
}
