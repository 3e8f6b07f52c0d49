/*
 * Immutable record of one sample: annotation kind, resource index, nullable css edges and origin,
 * density, viewport size and optional scroll offset.
 */
package app.analytics

data class AnchorSample constructor(
    val kind: AnnotationKind,
    val resourceIndex: Int,
    val cssLeft: Float?,
    val cssTop: Float?,
    val cssRight: Float?,
    val cssBottom: Float?,
    val originX: Float?,
    val originY: Float?,
    val density: Float,
    val viewportWidth: Int,
    val viewportHeight: Int,
    val webViewScrollY: Int?,
)
