/*
 * Keeps a view's padding equal to fixed base values plus the current system insets. The insets are
 * recomputed on each dispatch once this is set as an insets listener.
 */
package app.trial

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Adds the navigation bar, tappable element and display cutout insets to the view's initial padding.
 */
class ShelfPaddingInsetsListener(
    private val view: View,
    private val initialLeft: Int,
    private val initialTop: Int,
    private val initialRight: Int,
    private val initialBottom: Int,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The union of the three inset types, held in ime; for example, a 48 px bottom navigation
        // bar with a base bottom padding of 16 gives a bottom padding of 64.
        val ime = insets.getInsets(
            WindowInsetsCompat.Type.navigationBars() or
                WindowInsetsCompat.Type.tappableElement() or
                WindowInsetsCompat.Type.displayCutout(),
        )
        // Pads the stored view rather than the v argument, and starts from the stored base values
        // each time, so repeated dispatches never accumulate padding.
        view.setPadding(
            initialLeft + ime.left,
            initialTop + ime.top,
            initialRight + ime.right,
            initialBottom + ime.bottom,
        )
        // Returns the insets unconsumed so they are still dispatched to child views.
        return insets
    }
}
