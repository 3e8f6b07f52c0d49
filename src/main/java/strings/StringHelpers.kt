package strings

import androidx.compose.ui.graphics.Color

/**
 * Pieces of the generated toString bodies of the value classes.
 */
object StringHelpers {
    /** Appends the color held in [color] (a packed Compose color) and then [suffix]. */
    @JvmStatic
    fun appendWithSuffix(color: Long, suffix: String, builder: StringBuilder) {
        builder.append(Color(color.toULong()).toString())
        builder.append(suffix)
    }
}
