package app.reader5

/**
 * Canvas size of a page and where it came from. Sizes taken from
 * [CanvasSource.BOOK_CANVAS_FALLBACK] or [CanvasSource.RESOURCE_VIEWPORT] are not usable;
 * callers must ask [isUsableCanvas] before relying on the size.
 */
data class PageCanvasProfile(
    val href: String,
    val width: Double,
    val height: Double,
    val source: CanvasSource,
) {
    /**
     * A valid size alone is not enough; both fallback sources are rejected as well.
     */
    val isUsableCanvas: Boolean
        get() = hasValidSize &&
            source != CanvasSource.BOOK_CANVAS_FALLBACK &&
            source != CanvasSource.RESOURCE_VIEWPORT
    /**
     * NaN, infinite or zero sizes and a blank href all count as invalid.
     */
    val hasValidSize: Boolean
        get() = href.isNotBlank() &&
            width.isFinite() &&
            height.isFinite() &&
            width > 0.0 &&
            height > 0.0
}
