package app.analytics

/** A page change reported by the reader, with its source and page indices. */
data class PageChange(
    val source: ChangeSource,
    val completed: Boolean,
    val from: Int,
    val to: Int
)
