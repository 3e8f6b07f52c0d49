package navigation

/** What the global TTS player does when a chapter has been read to its end and no next one plays. */
enum class AdvanceAction {
    /** The trial's listenable part is used up: the trial-end flow takes over. */
    TRIAL_END,

    /** Nothing readable was played since the start: a tip is shown and playback stops. */
    EMPTY_TIP,

    /** The last chapter has been read: playback stops. */
    BOOK_COMPLETED,
}
