/*
 * Behaves as a two-argument function whose action is fixed by the mode given at construction; the
 * arguments carry no type, so each branch casts them and a call with the wrong types fails with
 * ClassCastException before any side effect.
 */
package app.integrity

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import app.analytics.analyticsTargets
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Context-bound callback: mode 0 forwards an [AnalyticsEvent] to Firebase Analytics,
 * any other mode sets the enabled state of a component.
 */
class ContextActions(private val context: Context, private val mode: Int) : (Any?, Any?) -> Unit {

    override fun invoke(first: Any?, second: Any?) {
        when (mode) {
            0 -> {
                val event = first as AnalyticsEvent
                val consented = second as Boolean
                val name = event.name
                val params = event.params
                // When consent is given, the parameters are used as they are and the rebuild below
                // is skipped.
                var map: Map<String, String>? = params
                if (!consented) {
                    // Example: params {a=1, b=2} flatten to [a, 1, b, 2]; the size of 4 is even,
                    // so a map sized for 2 entries gets a→1 and b→2 back.
                    val flattened = params.flatMap { (key, value) -> listOf(key, value) }.toTypedArray()
                    // Rebuild the parameters as name/value pairs; an unnamed event is dropped.
                    map = if (name.isEmpty() || flattened.size % 2 != 0) {
                        null
                    } else {
                        HashMap<String, String>(flattened.size / 2).apply {
                            for (i in flattened.indices step 2) {
                                put(flattened[i], flattened[i + 1])
                            }
                        }
                    }
                }
                // Nothing is logged when the map is null or analyticsTargets() returns an empty
                // collection.
                if (map != null && analyticsTargets().isNotEmpty()) {
                    val bundle = Bundle()
                    for ((key, value) in map) {
                        bundle.putString(key, value)
                    }
                    FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
                }
            }
            else -> {
                val component = first as ComponentName
                val state = second as Int
                // DONT_KILL_APP asks the system not to kill the app's process when the setting
                // changes.
                context.packageManager.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP)
            }
        }
    }
}
