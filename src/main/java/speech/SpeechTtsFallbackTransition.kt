/*
 * Pairs a SpeechTtsFallbackState with a list of SpeechTtsRecoveryEffect values.
 */
package speech

internal data class SpeechTtsFallbackTransition(
    val state: SpeechTtsFallbackState,
    val effects: List<SpeechTtsRecoveryEffect>
)
