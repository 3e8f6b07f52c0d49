package playback

import app.player.PlayerState

/**
 * Receives the playback events of the TTS controller: state changes, progress, chapter changes
 * and the end of a chapter's sentences, errors, and audio focus ducking.
 */
interface TtsPlaybackStateListener {

    fun onStateChanged(oldState: PlayerState, newState: PlayerState)

    fun onProgress(offsetUtf16: Long, totalUtf16: Long)

    fun onChapterChanged(newChapter: Int)

    /** The last sentence of [currentChapter] has been played. */
    fun onChapterExhausted(currentChapter: Int)

    fun onError(code: Int, msg: String)

    fun onAudioFocusDuck()

    fun onAudioFocusRestore()

    /** The system refused to start the media service, so playback was paused; nothing by default. */
    fun onOutputRejected() {}

    /** The media session asked to skip to the next item; nothing by default. */
    fun onSkipToNext() {}

    /** The media session asked to skip to the previous item; nothing by default. */
    fun onSkipToPrevious() {}

    /** A disabled listener stays registered but gets no events. */
    fun isEnabled(): Boolean
}
