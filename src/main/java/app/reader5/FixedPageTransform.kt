/*
 * Immutable scale, surface size and origin, compared by value as a data class.
 */
package app.reader5

internal data class FixedPageTransform(
    val scale: Double,
    val surfaceSize: FixedSize,
    val origin: FixedPoint,
) {
    override fun toString(): String =
        "FixedPageSurfaceTransform(scale=$scale, surfaceSize=$surfaceSize, origin=$origin)"
}
