package graphics

import androidx.compose.ui.graphics.Color

/**
 * Helpers over Compose colors held as their packed Long value (the bits of [Color.value]), for
 * callers that keep colors as plain longs.
 */
object Colors {
    /** Multiplier that the value classes use to combine color hashes. */
    @JvmField
    val hashBase: Int = 31

    @JvmStatic
    fun equalsColor(first: Long, second: Long): Boolean = Color(first.toULong()) == Color(second.toULong())

    @JvmStatic
    fun toColorString(color: Long): String = Color(color.toULong()).toString()

    /**
     * Copies [color] with a new alpha. [mask] says which of alpha, red, green, blue (bits 0 to 3)
     * keep the original value; only alpha is given here, so the other components always stay.
     */
    @JvmStatic
    fun withAlpha(color: Long, alpha: Float, mask: Int): Long {
        val source = Color(color.toULong())
        val newAlpha = if (mask and 1 != 0) source.alpha else alpha
        return source.copy(alpha = newAlpha).value.toLong()
    }
}
