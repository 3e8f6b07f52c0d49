package color

import androidx.compose.ui.graphics.Color

/**
 * Packed Compose colours (the long behind androidx.compose.ui.graphics.Color), compared and printed the way
 * Color does.
 */
object ColorValues {
    /** Compose's stability marker for Color: 0, stable. */
    @JvmField val seed = 0

    @JvmStatic fun areEqual(a: Long, b: Long) = a == b

    /** "Color(r, g, b, a, colour space)", as Color.toString gives it. */
    @JvmStatic fun format(packed: Long) = Color(packed.toULong()).toString()
}
