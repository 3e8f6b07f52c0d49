package selection

import android.graphics.Color

/** Colours of the page's own text (header and footer info lines) on light and dark themes. */
object PageTextColors {
    /** Text colour on a dark page. */
    @JvmField
    val DARK_TEXT_COLOR: Int = Color.parseColor("#8E8E93")

    /** Text colour on a light page. */
    @JvmField
    val LIGHT_TEXT_COLOR: Int = Color.parseColor("#6D6F73")
}
