/*
 * Gathers a publication's metadata layout and per-page evidence with scan flags: whether the scan
 * completed, whether it timed out, and whether an EPUB 2 fixed-layout declaration was seen.
 */
package app.reader5

data class PublicationEvidence(
    val metadataLayout: String?,
    val pages: ArrayList<ReaderPageEvidence>,
    val scanCompleted: Boolean,
    val timedOut: Boolean,
    val hasEpub2FixedLayoutDeclaration: Boolean,
) {
    override fun toString(): String =
        "ReaderPublicationEvidence(metadataLayout=$metadataLayout, pages=$pages, scanCompleted=$scanCompleted, " +
            "timedOut=$timedOut, hasEpub2FixedLayoutDeclaration=$hasEpub2FixedLayoutDeclaration)"
}
