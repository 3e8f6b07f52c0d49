package app.speech2

/**
 * A spoken reading for the range of source text between [start] and [end].
 */
data class LinkReading(
    val start: Int,
    val end: Int,
    val reading: String,
)
