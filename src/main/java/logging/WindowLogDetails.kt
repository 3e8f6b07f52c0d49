package logging

import android.os.Build
import android.view.Window
import android.view.WindowManager

/**
 * Fills a diagnostic event's fields with the state of a window's system bars and dim.
 * [toolbarVisible] and [searchVisible] are written only when known. [kind] is the caller's
 * variant tag and does not change what is written.
 */
class WindowLogDetails(
    val window: Window,
    val toolbarVisible: Boolean?,
    val searchVisible: Boolean?,
    val kind: Int,
) : (MutableMap<String, Any?>) -> Unit {

    override fun invoke(extras: MutableMap<String, Any?>) {
        val flags = window.attributes.flags
        extras["n_status_color"] = window.statusBarColor
        extras["n_navigation_color"] = window.navigationBarColor
        extras["b_status_translucent"] = (flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
        extras["b_window_dim"] = (flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0
        extras["n_window_dim"] = window.attributes.dimAmount
        // The contrast-enforcement getters exist only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            extras["b_status_contrast"] = window.isStatusBarContrastEnforced
            extras["b_navigation_contrast"] = window.isNavigationBarContrastEnforced
        }
        if (toolbarVisible != null) extras["b_toolbar_visible"] = toolbarVisible
        if (searchVisible != null) extras["b_search_result_visible"] = searchVisible
    }
}
