package app.analytics

/** Why a text-to-speech session ended, as TTS diagnostics report it ([id]). */
enum class PlaybackReason(val id: String) {
    /** The user stopped it. */
    USER("user"),

    /** The book was read to its end. */
    FINISHED("finished"),

    /** The user logged out. */
    LOGOUT("logout"),
}
