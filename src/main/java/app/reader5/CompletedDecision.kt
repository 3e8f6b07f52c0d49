/*
 * Immutable value bundle holding the inputs of one completion decision, compared and copied by
 * value.
 */
package app.reader5

data class CompletedDecision(
    val hub: String,
    val isTrial: Boolean,
    val isAtTrialEnd: Boolean,
    val completionProgression: Double?,
    val alreadyReported: Boolean,
    val chapterIndex: Int,
    val boundaryIndex: Int,
)
