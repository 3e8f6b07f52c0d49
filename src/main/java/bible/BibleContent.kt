/*
 * Holds one verse record (id, verse, usfm, content) and prints it as a labelled block of lines.
 */
package bible

data class BibleContent(
    val id: Long,
    val verse: Int,
    val usfm: String?,
    val content: String?,
) {
    // Hashes the fields in the order id, usfm, verse, content.
    override fun hashCode(): Int {
        // The hash uses the same four fields as the generated equals, so equal records still get
        // equal hashes.
        var result = id.hashCode()
        result = result * 31 + (usfm?.hashCode() ?: 0)
        result = result * 31 + verse.hashCode()
        result = result * 31 + (content?.hashCode() ?: 0)
        return result
    }

    override fun toString() = """
        |Bible_content [
        |  id: $id
        |  USFM: $usfm
        |  verse: $verse
        |  content: $content
        |]
        """.trimMargin()
}
