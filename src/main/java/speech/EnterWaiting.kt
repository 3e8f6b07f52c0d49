/*
 * A SpeechEvent carrying a FailureReason, compared by that reason.
 */
package speech

data class EnterWaiting(val reason: FailureReason) : SpeechEvent()
