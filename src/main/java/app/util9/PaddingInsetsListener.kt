package app.util9

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Replaces the top and/or bottom padding of a view with the system bar insets.
 */
class PaddingInsetsListener(
    val top: Boolean,
    val bottom: Boolean,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(target: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val sysBars = insets.getInsets(647)
        val topPadding = if (top) sysBars.top else target.paddingTop
        val bottomPadding = if (bottom) sysBars.bottom else target.paddingBottom
        // Padding is replaced, not added, so repeated inset passes do not stack; left and right
        // padding stay as they were.
        target.setPadding(target.paddingLeft, topPadding, target.paddingRight, bottomPadding)
        return insets
    }
}
