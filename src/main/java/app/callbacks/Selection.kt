package app.callbacks

/**
 * Equality covers all three fields, so equal ends with different handlesCrossed are unequal.
 */
data class Selection(
    val start: e0_2,
    val end: e0_2,
    val handlesCrossed: Boolean,
)
