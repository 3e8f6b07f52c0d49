/*
 * Takes the system bar insets, records the top inset for the activity, and passes the insets to
 * the status bar and navigation bar background helpers. It then moves the insets into the padding
 * of the content view. The flags decide which edges get padding and whether the navigation bar
 * helper runs.
 */
package app.util9

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Applies system bar insets to the activity's content view and records the top inset per activity.
 */
class ContentInsetsListener(
    val activity: Activity,
    val targetView: Int,
    val consumeInsets: Boolean,
    val topInsetOverlay: Boolean,
    val includeTopInset: Boolean,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val sysBars = insets.getInsets(647)
        val top = sysBars.top
        // The cache is keyed by activity, so each new inset pass overwrites the earlier top value.
        SystemBarInsets.statusBarInsetCache.put(activity, top)
        val group = view as ViewGroup
        SystemBarInsets.applyStatusBarBackground(group, sysBars, targetView)
        if (consumeInsets) {
            // When topInsetOverlay is set, 0 is passed instead of targetView.
            SystemBarInsets.applyNavigationBarBackground(group, sysBars, if (topInsetOverlay) 0 else targetView)
        }
        val content = activity.findViewById<View>(android.R.id.content)
        // For example, with left 0, top 63, right 0 and bottom 48, includeTopInset false and
        // consumeInsets true, the padding becomes (0, 0, 0, 48).
        content?.setPadding(
            sysBars.left,
            if (includeTopInset) top else 0,
            sysBars.right,
            if (consumeInsets) sysBars.bottom else 0
        )
        // Returning CONSUMED stops these insets from reaching child views.
        return WindowInsetsCompat.CONSUMED
    }
}
