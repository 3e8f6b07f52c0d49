/*
 * Represents a fixed-point decimal as an integer plus a count of digits after the point, so value
 * 1234 with digits 2 is 12.34. Equality and ordering rescale both sides to the larger digit count,
 * making 1.50 equal 1.5.
 */
package app.math

import kotlin.math.abs
import kotlin.math.max

class DecimalFraction(
    val value: Int,
    val digits: Int
) : Comparable<DecimalFraction> {

    init {
        require(digits >= 0) {
            ("Digits must be non-negative, but was " + digits)
        }
    }

    /**
     * Scaling down divides and truncates toward zero: 1234 with digits 2 at scale 1 gives 123.
     */
    fun valueAtScale(i: Int): Int {
        return when (i) {
            this.digits -> this.value
            else -> if (i > this.digits) {
                this.value * POWERS_OF_TEN[i - this.digits]
            } else this.value / POWERS_OF_TEN[this.digits - i]
        }
    }


    override fun hashCode(): Int {
        throw UnsupportedOperationException("DecimalFraction is not supposed to be used as a hash key")
    }

    override fun equals(other: Any?): Boolean {
        if (other is DecimalFraction) {
            val scale = max(this.digits, other.digits)
            return valueAtScale(scale) == other.valueAtScale(scale)
        }
        return false
    }

    override fun compareTo(other: DecimalFraction): Int {
        val scale = max(this.digits, other.digits)
        return valueAtScale(scale).compareTo(other.valueAtScale(scale))
    }

    override fun toString(): String {
        val pow10 = POWERS_OF_TEN[digits]
        val sign = if (value < 0) "-" else ""
        // Adding pow10 and stripping the leading "1" zero-pads the fraction; value -1205 with
        // digits 2 gives 12, then 105 to "05", so "-12.05". The sign is kept separately so -5
        // still prints as "-0.05".
        return "$sign${abs(value / pow10)}.${(abs(value % pow10) + pow10).toString().removePrefix("1")}"
    }
}
