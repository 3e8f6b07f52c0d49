/*
 * A SpeechEvent carrying a FailureReason, compared by that reason.
 */
package speech

data class SwitchToLocal(val reason: FailureReason) : SpeechEvent()
