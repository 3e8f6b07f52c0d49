/*
 * Runs a one-time reaction when a view is attached to or detached from its window, picking the
 * reaction by kind and casting first and second to whatever that kind needs. Kinds 0 and 1 act
 * only on attach and kind 2 only on detach. Any other kind adds second at index 0 of first on
 * whichever event comes first.
 */
package app.util9

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.findViewTreeLifecycleOwner
import kotlin.jvm.internal.Ref

/**
 * Attach-state listener whose reaction is chosen by [kind].
 */
class AttachStateListener(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            0 -> {
                // The listener is removed before posting, so a later reattach does not post a
                // second runnable.
                view.removeOnAttachStateChangeListener(this)
                val host = first as p0.u_2
                val activity = second as Activity
                view.post(am.g_2(host, view, activity, 12))
            }
            1 -> {
                val composeView = first as v2.a_2
                val owner = composeView.findViewTreeLifecycleOwner()
                    ?: r2.a_2.d("View tree for " + composeView + " has no ViewTreeLifecycleOwner")
                @Suppress("UNCHECKED_CAST")
                (second as Ref.ObjectRef<Any?>).element = v2.h0_2.c(composeView, owner.lifecycle)
                composeView.removeOnAttachStateChangeListener(this)
            }
            2 -> Unit
            else -> {
                (first as ViewGroup).addView(second as w4.e_2, 0)
                view.removeOnAttachStateChangeListener(this)
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            0, 1 -> Unit
            2 -> {
                (first as View).removeOnAttachStateChangeListener(this)
                (second as g1.c2_2).x()
            }
            else -> {
                (first as ViewGroup).addView(second as w4.e_2, 0)
                view.removeOnAttachStateChangeListener(this)
            }
        }
    }
}
