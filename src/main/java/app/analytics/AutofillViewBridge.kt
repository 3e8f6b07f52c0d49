/*
 * Copies a window's bar colours, translucent-status and dim-behind flags, dim amount and, from API
 * 29 on, bar contrast enforcement into a caller-owned diagnostics map. It also adds optional
 * toolbar and search-result visibility.
 */
package app.analytics

import android.os.Build
import android.view.Window
import android.view.WindowManager

/** Window-state fields for diagnostics events. */
class AutofillViewBridge {
    companion object {
        @JvmStatic
        fun recordWindowState(window: Window, toolbarVisible: Boolean?, searchVisible: Boolean?, extras: MutableMap<String, Any?>): Unit {
            extras["n_status_color"] = window.statusBarColor
            extras["n_navigation_color"] = window.navigationBarColor
            // Each flag is tested by its own bit, so the boolean is true whenever that bit is set,
            // whatever other flags the window carries.
            extras["b_status_translucent"] = (window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
            extras["b_window_dim"] = (window.attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0
            extras["n_window_dim"] = window.attributes.dimAmount
            // The contrast getters exist only from API 29, so on older devices these two keys are
            // absent from the map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                extras["b_status_contrast"] = window.isStatusBarContrastEnforced
                extras["b_navigation_contrast"] = window.isNavigationBarContrastEnforced
            }
            // A null visibility adds no key instead of a null value.
            if (toolbarVisible != null) extras["b_toolbar_visible"] = toolbarVisible
            if (searchVisible != null) extras["b_search_result_visible"] = searchVisible
            return Unit
        }
    }
}
