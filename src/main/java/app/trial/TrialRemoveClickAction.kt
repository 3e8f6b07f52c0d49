/*
 * Handles a remove action for the trial book, with the outcome chosen by className. A value of 0
 * logs a confirm event and, for a non-blank book id, launches the shelf removal on the IO
 * dispatcher. Any other value only logs a cancel event.
 */
package app.trial

import analytics.Analytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.tts4.ErrorReporter2

class TrialRemoveClickAction(
    val owner: BookReadTrialFeature,
    val className: Int,
) : () -> Unit {
    override fun invoke() {
        when (className) {
            0 -> {
                val bookId = owner.bookId
                Analytics.logEvent(
                    "trial_remove_confirm",
                    "book_id",
                    bookId,
                )
                // A blank id is still logged but skips the removal; mode 1 of
                // TrialShelfRemoveCoroutine runs removeFromShelf.
                if (!bookId.isBlank()) {
                    owner.scope.launch(
                        Dispatchers.IO + ErrorReporter2.exceptionHandler,
                        block = TrialShelfRemoveCoroutine(owner, 1),
                    )
                }
            }
            else -> {
                Analytics.logEvent(
                    "trial_remove_cancel",
                    "book_id",
                    owner.bookId,
                )
            }
        }
    }
}
