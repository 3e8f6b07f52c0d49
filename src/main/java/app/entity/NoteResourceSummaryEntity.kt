package app.entity

import kotlinx.serialization.Serializable

/**
 * The summary of a resource that has notes (a row of the NoteResourceSummary table): its title,
 * cover, authors, product and when it last changed. Text fields default to "" and numbers to 0.
 */
@Serializable(with = NoteResourceSummaryEntitySerializer::class)
class NoteResourceSummaryEntity(
    var resourceId: String = "",
    var name: String = "",
    var cover: String = "",
    var authors: String = "",
    var productId: Long = 0L,
    var lastUpdateTime: Long = 0L,
)
