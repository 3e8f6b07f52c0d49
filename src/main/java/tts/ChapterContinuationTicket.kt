/*
 * Value-equality record holding a session id, a chapter index and a playback listener.
 */
package tts

internal data class ChapterContinuationTicket(
    val sessionId: Int,
    val chapterIndex: Int,
    val handler: PlaybackListener,
)
