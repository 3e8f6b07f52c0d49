package swipe

import android.content.Context
import android.util.AttributeSet
import com.chauthai.swipereveallayout.SwipeRevealLayout

/**
 * A swipe-to-reveal row whose menu (the secondary view) can be opened or closed from code.
 */
open class SwipeRevealItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwipeRevealLayout(context, attrs) {

    /** Slides the row open or closed, animated. */
    fun setMenuOpen(open: Boolean) {
        if (open) open(true) else close(true)
    }
}
