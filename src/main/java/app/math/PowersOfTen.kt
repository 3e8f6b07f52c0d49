package app.math

/** The powers of ten that fit in an Int, 10^0 to 10^9, indexed by exponent; [DecimalFraction] rescales with them. */
internal val POWERS_OF_TEN: IntArray =
    intArrayOf(1, 10, 100, 1_000, 10_000, 100_000, 1_000_000, 10_000_000, 100_000_000, 1_000_000_000)
