package playback

/**
 * The state of speech playback.
 */
enum class PlaybackState {
    IDLE,
    LOADING,
    BUFFERING,
    PLAYING,
    PAUSED,
    ERROR,
}
