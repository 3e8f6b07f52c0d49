package app.render

import androidx.compose.ui.graphics.Color

/**
 * A colour held as the packed Long of a Compose [Color] (16 is Color.Unspecified), with the
 * helpers of value classes that keep such colours unboxed.
 */
class PendingLinkHolder(@JvmField val packedValue: Long) {
    override fun equals(other: Any?): Boolean = other is PendingLinkHolder && other.packedValue == packedValue

    override fun hashCode(): Int = packedValue.hashCode()

    override fun toString(): String = describe(packedValue)

    companion object {
        /** Compose's stability flag of the packed colour type: 0, stable. */
        @JvmField
        val marker: Int = 0

        /** Two packed colours are equal when their packed values are. */
        @JvmStatic
        fun valuesEqual(first: Long, second: Long): Boolean = first == second

        /** The colour as Compose prints it: "Color(r, g, b, a, space)". */
        @JvmStatic
        fun describe(packed: Long): String = Color(packed.toULong()).toString()
    }
}
