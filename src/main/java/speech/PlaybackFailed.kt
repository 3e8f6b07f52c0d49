package speech

/**
 * Effect: no voice source is left (the mode forbids a fallback, or no local engine exists), so
 * playback reports an error. [reason] is the failure that led here, or null when none was known.
 */
data class PlaybackFailed(val reason: FailureReason?) : SpeechEvent()
