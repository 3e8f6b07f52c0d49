/*
 * Keeps a stack with one entry per open element while SAX events arrive. It appends one entry to
 * algorithms for each xmlenc EncryptionMethod, and a null for each EncryptedData that closes
 * without one as its direct child.
 */
package drm

import org.xml.sax.Attributes
import org.xml.sax.SAXException

/** 收集 XML Encryption 中 EncryptionMethod 的 Algorithm；没有 EncryptionMethod 的 EncryptedData 记为 null。 */
class EncryptionMethodParser : SafeXmlHandler() {
    val algorithms = mutableListOf<String?>()
    /**
     * Each open element has one entry here: false for an EncryptedData still waiting for a direct
     * EncryptionMethod, true once one is seen, and null for any other element.
     */
    private val pendingFlags = mutableListOf<Boolean?>()
    override fun fail(): Nothing = throw SAXException("宽松读取不处理 DTD、实体与错误文档")
    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        // Documents that nest deeper than 100 open elements are rejected as oversized.
        if (pendingFlags.size >= 100) DrmCrypto.fail(DrmErrorCode.OVERSIZED)
        val enc = uri == "http://www.w3.org/2001/04/xmlenc#"
        if (enc && localName == "EncryptionMethod") {
            algorithms += (0 until attributes.length).firstOrNull {
                attributes.getURI(it) == "" && attributes.getLocalName(it) == "Algorithm"
            }?.let { attributes.getValue(it).trim().takeIf(String::isNotEmpty) }
            // Only the innermost open element is checked, so an EncryptionMethod nested any deeper
            // does not satisfy its EncryptedData.
            if (pendingFlags.lastOrNull() == false) pendingFlags[pendingFlags.lastIndex] = true
        }
        pendingFlags += if (enc && localName == "EncryptedData") false else null
    }
    /**
     * An entry still false when popped means no method was found, so null is recorded in its
     * place.
     */
    override fun endElement(uri: String, localName: String, qName: String) { if (pendingFlags.removeAt(pendingFlags.lastIndex) == false) algorithms += null }
}
