/*
 * Immutable value holding a book's playback state: generation, pause request, chapter and
 * sentence.
 */
package app.analytics

data class PlaybackSnapshot(
    val book: TtsDiagnosticBook,
    val generation: Long,
    val pauseRequested: Boolean,
    val chapter: Int,
    val sentence: Int
)
