/*
 * Answers one fixed query about a QuoteImageEditorActivity, chosen by kind: the request's source
 * id, its text, its truncation flag, or whether shareUrl is set.
 */
package app.quote

import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity

class QuoteImageEditorQuery(
    val activity: QuoteImageEditorActivity,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> activity.request.source.id
            1 -> activity.request.text
            2 -> activity.request.truncated
            3 -> activity.shareUrl != null
            else -> {
                // Any other kind finishes the activity and returns Unit.
                activity.finish()
            }
        }
    }
}
