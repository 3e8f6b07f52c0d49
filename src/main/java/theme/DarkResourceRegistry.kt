package theme

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

/**
 * Views whose colours come from the light/dark theme attributes. The registry holds them weakly, so
 * a destroyed screen's views are dropped with it; tracking a view again has no further effect.
 */
object DarkResourceRegistry {
    private val views: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    /** Registers [targets] and redraws them, so they show the current theme's colours. */
    @JvmStatic
    fun track(vararg targets: View) {
        synchronized(views) {
            for (view in targets) {
                if (views.add(view)) view.invalidate()
            }
        }
    }
}
