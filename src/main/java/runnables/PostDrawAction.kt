package runnables

import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

/**
 * Work posted out of a draw pass; [kind] picks which. The captured values are kept in
 * constructor order in [first]..[fourth].
 *
 * Kind 3 (posted by PostDrawListener): clears the pending slot, takes the on-draw listener off
 * the observer and runs the callback once.
 */
class PostDrawAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            3 -> {
                val pendingHolder = first as Ref.ObjectRef<PostDrawAction?>
                val observer = second as ViewTreeObserver
                val listener = third as ViewTreeObserver.OnDrawListener
                val action = fourth as Runnable
                pendingHolder.element = null
                // A dead observer throws on removal, so it is skipped then.
                if (observer.isAlive) {
                    observer.removeOnDrawListener(listener)
                }
                action.run()
            }
            else -> throw IllegalArgumentException("Unknown PostDrawAction kind: $kind")
        }
    }
}
