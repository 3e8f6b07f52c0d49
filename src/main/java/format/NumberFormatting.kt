package format

import kotlin.math.pow
import kotlin.math.roundToLong

/** Number text for the geometry toString forms (CornerRadius and the like). */
object NumberFormatting {
    /**
     * [value] with exactly one decimal, rounded half up and with no locale grouping: 3f gives
     * "3.0", 2.46f gives "2.5". NaN and the infinities print as Float.toString does.
     */
    @JvmStatic
    fun formatFloat(value: Float): String {
        if (value.isNaN() || value.isInfinite()) return value.toString()
        val scale = 10.0.pow(1)
        val shifted = (value * scale).roundToLong()
        val sign = if (shifted < 0) "-" else ""
        val abs = kotlin.math.abs(shifted)
        return sign + (abs / 10) + "." + (abs % 10)
    }
}
