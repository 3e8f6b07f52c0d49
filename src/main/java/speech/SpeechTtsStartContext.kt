package speech

/**
 * What the fallback state machine learns when a speech session starts: whether a local engine is
 * there, the chosen voice mode, the network state (null when unknown), the account state and the
 * error code of the last cloud request (null when there was none).
 */
data class SpeechTtsStartContext(
    val localAvailable: Boolean,
    val preference: VoiceMode,
    val networkAvailable: Boolean?,
    val loggedIn: Boolean,
    val disabled: Boolean,
    val errorCode: Int?,
)
