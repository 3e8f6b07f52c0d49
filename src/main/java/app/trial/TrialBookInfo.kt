/*
 * Book details passed to the trial-end dialog; the author and cover may be null.
 */
package app.trial

data class TrialBookInfo(
    val title: String,
    val author: String?,
    val coverUrl: String?,
    val resourceId: String
)
