/*
 * Immutable snapshot of a touch gesture's distances, thresholds and view state, with data-class
 * value equality and copying.
 */
package app.reader5

data class FixedPageForwardBoundaryGesture(
    val renderMode: ReaderViewMode,
    val startedAtBoundary: Boolean,
    val horizontalDistancePx: Double,
    val verticalDistancePx: Double,
    val touchSlopPx: Double,
    val isRtl: Boolean,
    val zoomScale: Double,
    val hadMultiplePointers: Boolean,
)
