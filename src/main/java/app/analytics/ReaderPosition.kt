/*
 * Holds a reader location as an optional chapter index, chapter count and progression.
 */
package app.analytics

data class ReaderPosition(
    val chapterIndex: Int?,
    val chapterCount: Int?,
    val progression: Double?
)
