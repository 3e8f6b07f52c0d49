package app.integration

import android.content.Context
import android.os.Handler
import android.os.Trace
import app.store.PayPalPaymentManager
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.platforminfo.LibraryVersionComponent
import io.sentry.q1_2
import io.sentry.w1_2

/**
 * Shared callback object: [variant] selects what an interface method does,
 * [first] and [second] hold the values it works on.
 */
class TaskDispatcher(
    val variant: Int,
    val first: Any?,
    val second: Any?
) : ComponentFactory<Any?>, q1_2 {

    /**
     * Each fallback runs only after the previous read threw. An exception from the last one
     * reaches the caller.
     */
    override fun g(): Any? {
        val reader = second as w1_2
        // Reads the value with J(), then D(), then L() as fallbacks.
        return try {
            (reader.b as io.sentry.vendor.gson.stream.a_2).J()
        } catch (ignored: Exception) {
            try {
                (reader.b as io.sentry.vendor.gson.stream.a_2).D()
            } catch (ignoredAgain: Exception) {
                (reader.b as io.sentry.vendor.gson.stream.a_2).L()
            }
        }
    }

    override fun create(container: ComponentContainer): Any? {
        when (variant) {
            3 -> {
                val sectionName = first as String
                val component = second as Component<*>
                try {
                    // Ending the section in finally keeps trace sections balanced even when the
                    // factory throws.
                    Trace.beginSection(sectionName)
                    return component.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
            else -> {
                val libraryName = first as String
                // Any variant other than 3 builds a VersionInfo from the Context found in
                // container.
                val version = (second as LibraryVersionComponent.VersionExtractor<Context>).extract(container.get(Context::class.java))
                return VersionInfo(libraryName, version)
            }
        }
    }

    fun cancelPending() {
        val holder = first as PayPalPaymentManager
        val task = second as Runnable
        (holder.dialog as Handler).removeCallbacks(task)
    }
}
