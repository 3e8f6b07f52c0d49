package app.render

import androidx.compose.ui.graphics.Color

/**
 * A colour held as the packed Long of a Compose [Color], with the helpers of value classes that
 * keep such colours unboxed.
 */
class ColorValue(@JvmField val value: Long) {
    override fun equals(other: Any?): Boolean = other is ColorValue && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = format(value)

    companion object {
        /** Compose's stability flag of the packed colour type: 0, stable. */
        @JvmField
        val sentinel: Int = 0

        /** Two packed colours are equal when their packed values are. */
        @JvmStatic
        fun areEqual(first: Long, second: Long): Boolean = first == second

        /** The colour as Compose prints it: "Color(r, g, b, a, space)". */
        @JvmStatic
        fun format(packed: Long): String = Color(packed.toULong()).toString()
    }
}
