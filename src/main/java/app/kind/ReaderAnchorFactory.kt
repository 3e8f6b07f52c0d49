/*
 * Builds ReaderAnchorEntity values field by field and exposes their serializer.
 */
package app.kind

import kotlinx.serialization.KSerializer

object ReaderAnchorFactory {
    /**
     * A null chapterHref or confidence becomes an empty string, the same value the serializer
     * gives when those elements are missing.
     */
    fun create(
        updateTime: Long,
        ownerKind: String,
        ownerId: String,
        resourceId: String,
        chapterHref: String?,
        anchorJson: String,
        confidence: String?,
    ): ReaderAnchorEntity {
        val result = ReaderAnchorEntity()
        result.ownerKind = ownerKind
        result.ownerId = ownerId
        result.resourceId = resourceId
        result.chapterHref = chapterHref ?: ""
        result.anchorJson = anchorJson
        result.confidence = confidence ?: ""
        result.updateTime = updateTime
        return result
    }

    fun serializer(): KSerializer<ReaderAnchorEntity> = ReaderAnchorEntitySerializer
}
