package speech

/**
 * An effect that a fallback transition asks the player to carry out on its way to the next state:
 * one of the speech events SwitchToLocal, EnterWaiting, PlaybackFailed or a RecoveryEvent.
 */
internal typealias SpeechTtsRecoveryEffect = SpeechEvent
