/*
 * Holds a page's href and the fraction of it shown.
 */
package app.reader5

internal data class FixedVisiblePage(
    val href: String,
    val visibleFraction: Double,
)
