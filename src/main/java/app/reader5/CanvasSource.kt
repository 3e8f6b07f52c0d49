package app.reader5

/**
 * Where a page's canvas size in [PageCanvasProfile] was read from. The first six come from the page
 * itself; [BOOK_CANVAS_FALLBACK] and [RESOURCE_VIEWPORT] are fallbacks that do not count as a
 * usable page canvas.
 */
enum class CanvasSource {
    META_VIEWPORT,
    FIXED_LAYOUT_DATA_ATTRIBUTES,
    SVG_VIEW_BOX,
    ROOT_IMAGE_DIMENSIONS,
    STYLESHEET_ABSOLUTE_BOUNDS,
    IMAGE_INTRINSIC_SIZE,
    BOOK_CANVAS_FALLBACK,
    RESOURCE_VIEWPORT,
}
