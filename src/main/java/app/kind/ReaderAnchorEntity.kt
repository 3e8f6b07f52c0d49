package app.kind

import kotlinx.serialization.Serializable

/**
 * One row of the ReaderAnchorSidecar table: where a note, bookmark or reading progress sits in a
 * book, as an opaque Readium locator JSON. ownerKind and ownerId together are the key.
 */
@Serializable(with = ReaderAnchorEntitySerializer::class)
class ReaderAnchorEntity {
    var ownerKind: String = ""
    var ownerId: String = ""
    var resourceId: String = ""
    var chapterHref: String = ""
    var anchorJson: String = ""
    var confidence: String = ""
    var updateTime: Long = 0L
}
