package runnables

import android.app.Activity
import android.app.Application
import com.pelnetec.talnenia.base.APP
import kotlin.jvm.internal.Ref

/**
 * Work posted out of the first draw pass; [kind] picks which. The captured values are kept in
 * constructor order in [first]..[fourth].
 *
 * Kind 7 (posted by app.tts4.DecorDrawListener): stops watching activities (the tracker in the
 * holder), takes every registered draw listener off its decor view and runs the work once.
 */
class FirstDrawRunnable(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            7 -> {
                val listeners = first as LinkedHashMap<Any, Any>
                val app = second as APP
                val holder = third as Ref.ObjectRef<*>
                val work = fourth as () -> Any?
                (holder.element as? Application.ActivityLifecycleCallbacks)?.let { app.unregisterActivityLifecycleCallbacks(it) }
                // Draw listeners can't be removed inside a draw pass; this runs after it.
                for (activity in listeners.keys.toList()) {
                    APP.removeDrawListener(listeners, activity as Activity)
                }
                work()
            }
            else -> throw IllegalArgumentException("Unknown FirstDrawRunnable kind: $kind")
        }
    }
}
