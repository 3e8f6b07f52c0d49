/*
 * Dispatches work by an integer variant held with two untyped values: create handles only variant
 * 3, running a Firebase component's factory inside a named trace section, while cancelPending does
 * not read variant and removes a Runnable from a Handler.
 */
package app.integration

import android.os.Handler
import android.os.Trace
import app.store.PayPalPaymentManager
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

/**
 * Shared callback object: [variant] selects what an interface method does,
 * [first] and [second] hold the values it works on.
 */
class TaskDispatcher(
    val variant: Int,
    val first: Any?,
    val second: Any?
) : ComponentFactory<Any?> {

    override fun create(container: ComponentContainer): Any? {
        when (variant) {
            3 -> {
                val sectionName = first as String
                val component = second as Component<*>
                try {
                    Trace.beginSection(sectionName)
                    // The finally block ends the section even when the factory throws, keeping
                    // each begin call paired with an end call.
                    return component.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
            else -> throw IllegalArgumentException("TaskDispatcher.create: unknown variant $variant")
        }
    }

    fun cancelPending() {
        val holder = first as PayPalPaymentManager
        // Removes only pending posts of this exact Runnable from that Handler.
        val task = second as Runnable
        (holder.dialog as Handler).removeCallbacks(task)
    }
}
