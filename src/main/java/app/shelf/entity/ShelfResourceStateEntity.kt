package app.shelf.entity

/**
 * What the shelf knows about one resource: how the user owns it ("purchased", "trial", ...), the
 * trial it offers (percent, availability, the reason when unavailable, the chapters of the trial
 * TOC), whether it may be downloaded, read aloud (allowTts) or translated, and its row status.
 * Stored in the ShelfResourceState table; the fields follow ShelfResourceStateEntitySerializer.
 */
class ShelfResourceStateEntity(
    var resourceId: String = "",
    var ownershipType: String = "",
    var trialPercent: Int = 0,
    var trialAvailable: Boolean = false,
    var canDownload: Boolean? = null,
    var trialUnavailableReason: String = "",
    var allowTts: Int = 1,
    var allowTranslation: Int = 1,
    var trialToc: List<*> = ArrayList<Any?>(),
    var status: Int = 0,
)
