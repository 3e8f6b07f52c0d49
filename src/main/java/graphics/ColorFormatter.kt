package graphics

import androidx.compose.ui.graphics.Color

/** Equality, hashing and text of a Compose [Color] held as its packed long value. */
object ColorFormatter {
    /** Start value of a hash over packed colours. */
    @JvmField
    val hashSeed: Int = 0

    @JvmStatic
    fun isSameColor(first: Long, second: Long): Boolean = Color(first.toULong()) == Color(second.toULong())

    @JvmStatic
    fun toString(color: Long): String = Color(color.toULong()).toString()
}
