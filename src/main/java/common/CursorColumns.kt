package common

/**
 * Small numeric helpers for drawing code.
 */
object CursorColumns {

    /**
     * [base] moved by [fraction] of the distance from [from] to [to]: with to 100, from 0, fraction
     * 0.45 and base 0 this gives 45.
     */
    @JvmStatic
    fun interpolate(to: Float, from: Float, fraction: Float, base: Float): Float =
        base + (to - from) * fraction
}
