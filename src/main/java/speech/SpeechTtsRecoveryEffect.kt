package speech

/**
 * An effect that a fallback transition asks the player to carry out on its way to the next state.
 */
internal interface SpeechTtsRecoveryEffect
