package app.login

import app.core2.TaggedHolder
import app.reader.DeferredAction
import com.pelnetec.talnenia.ui.SetPasswordActivity
import com.pelnetec.talnenia.ui.reader.readium.ResultAction
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/** Members of LoginHelpers that nothing in the app calls (its one caller, SetPasswordCoroutine mode 0, is in SetPasswordCoroutinePending); moved out unchanged: they need ResultAction and TaggedHolder.target, which exist nowhere. */
private class LoginHelpersPending {
    // The activity held by the holder is finished however the steps end.
    suspend fun runAndFinishOnExit(
        precondition: suspend () -> Boolean?,
        confirm: (Any) -> Boolean,
        action: suspend () -> Any?,
        holder: TaggedHolder
    ) {
        // The finally block finishes the holder's activity on every exit: normal return, skipped
        // steps, a thrown exception or cancellation.
        try {
            // If the precondition throws, confirm still gets the deferred action before the
            // exception is rethrown.
            val ready = try {
                precondition()
            } catch (e: Throwable) {
                confirm(DeferredAction(16, holder))
                throw e
            }
            // Only an explicit false skips the steps. A null result counts as ready.
            if (ready != false) {
                val confirmed = confirm(DeferredAction(16, holder))
                if (confirmed) {
                    val result = action()
                    val context = coroutineContext
                    // Checks for cancellation after action returns, so a cancelled coroutine
                    // throws before the result is handed to confirm.
                    context.ensureActive()
                    confirm(ResultAction(context, holder, result, 21))
                }
            }

        } finally {
            (holder.target as SetPasswordActivity).finish()
        }
    }

}
