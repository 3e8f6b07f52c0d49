package drm

import org.xml.sax.Attributes

/**
 * SAX handler for an OCF encryption document. Only the known container and XML Encryption elements,
 * each with exactly its schema attributes, are accepted; processing instructions, CDATA, unknown
 * elements or attributes, non-whitespace text inside accepted elements and oversized documents are
 * protocol errors. Elements from other namespaces below the root are skipped with their content.
 */
class EncryptionXmlHandler : SafeXmlHandler() {
        var root: DrmNode? = null
            private set
        private var depth = 0
        /**
         * A null entry marks a skipped element; both kinds are pushed and popped, so the stack
         * tracks the true nesting.
         */
        private val elementStack = mutableListOf<DrmNode?>()

        override fun fail(): Nothing = DrmCrypto.fail(DrmErrorCode.MALFORMED)

        override fun characters(ch: CharArray, start: Int, length: Int) {
            // Text inside an accepted element must be whitespace only.
            if (elementStack.lastOrNull() != null) {
                // The range is start until start+length; SAX may split text across calls, and each
                // chunk is checked.
                if (!(start until length + start).all { ch[it].isWhitespace() }) {
                    DrmCrypto.fail(DrmErrorCode.MALFORMED)
                }
            }
        }

        override fun endElement(uri: String, localName: String, qName: String) {
            // Pops one entry per end tag, skipped or accepted.
            elementStack.removeAt(elementStack.indices.last)
        }

        override fun processingInstruction(target: String?, data: String?) {
            DrmCrypto.fail(DrmErrorCode.MALFORMED)
        }

        override fun startCDATA() {
            DrmCrypto.fail(DrmErrorCode.MALFORMED)
        }

        override fun startElement(
            uri: String,
            localName: String,
            qName: String,
            attributes: Attributes,
        ) {
            // Skipped elements count toward this nesting limit of 100 because they are also
            // pushed.
            if (elementStack.size >= 100) {
                DrmCrypto.fail(DrmErrorCode.OVERSIZED)
            }
            if (elementStack.isEmpty()) {
                if (uri != "urn:oasis:names:tc:opendocument:xmlns:container" || localName != "encryption") {
                    DrmCrypto.fail(DrmErrorCode.MALFORMED)
                }
            } else if (elementStack.last() == null ||
                uri != "urn:oasis:names:tc:opendocument:xmlns:container" &&
                uri != "http://www.w3.org/2001/04/xmlenc#"
            ) {
                // Foreign elements, and everything below a skipped element, are skipped.
                elementStack.add(null)
                return
            }
            // Counts accepted elements in total and never decreases, so it caps the element count
            // at 40001, not the nesting.
            if (++depth > 40001) {
                DrmCrypto.fail(DrmErrorCode.OVERSIZED)
            }
            val expectedNs =
                if (localName == "encryption") "urn:oasis:names:tc:opendocument:xmlns:container"
                else "http://www.w3.org/2001/04/xmlenc#"
            // An unknown local name is UNKNOWN_CRITICAL; "encryption" must be in the container
            // namespace and every other name in XML Encryption.
            val allowed = XmlEncryptionParser.ENCRYPTION_SCHEMA[localName]
                ?: DrmCrypto.fail(DrmErrorCode.UNKNOWN_CRITICAL)
            if (uri != expectedNs) {
                DrmCrypto.fail(DrmErrorCode.UNKNOWN_CRITICAL)
            }
            val attrs = LinkedHashMap<String, String>()
            repeat(attributes.length) {
                val attrName = attributes.getLocalName(it)
                val attNs = attributes.getURI(it)
                // The schema is key-closed: namespaced or unknown attributes are rejected.
                if (attNs.isNotEmpty() || attrName !in allowed) {
                    DrmCrypto.fail(DrmErrorCode.UNKNOWN_CRITICAL)
                }
                attrs[attrName] = attributes.getValue(it)
            }
            // An unknown attribute was already rejected as UNKNOWN_CRITICAL, so a mismatch here
            // means a required attribute is missing.
            if (attrs.keys != allowed) DrmCrypto.fail(DrmErrorCode.MALFORMED)
            val e = DrmNode(localName, attrs)
            if (elementStack.isEmpty()) {
                root = e
            } else {
                elementStack.last()?.children?.add(e)
            }
            elementStack.add(e)
        }
    }
