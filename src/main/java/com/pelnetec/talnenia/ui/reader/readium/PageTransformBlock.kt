/*
 * Runs as a graphics-layer block: each call reads the host's pending gesture and stored page
 * offset and writes clip, origin, scale and translation onto the layer.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import readermodel.LayoutMode
import readermodel.PageOffset
import readermodel.PageTransform

// Applies the page's pending zoom and pan, scaled to the page width, to a graphics layer.
class PageTransformBlock(
    val viewState: FixedPageHost,
    val pageIndex: Int,
    val zoomScale: Double,
    val pageWidth: Double,
    val clipBounds: o0.d_2,
    val layoutMode: LayoutMode,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        // A pending gesture is used only while its committed mode matches this block's layoutMode;
        // otherwise a default PageTransform applies.
        val gesture = viewState.pendingDecorations.value
            ?.takeIf { it.committed == layoutMode }
        val offset = viewState.pageOffsets[pageIndex]
            ?: PageOffset(0.0, 0.0)
        val preview = gesture?.preview ?: PageTransform()
        // Translation grows with the zoom beyond 1: offset.x 100, preview scale 2 and translationX
        // 10 give 110; then zoomScale 1080, scale 2 and pageWidth 540 give a layer scale of 4.
        val transformed = preview
            .copy(
                translationX = preview.translationX + offset.x * (preview.scale - 1.0),
                translationY = preview.translationY + offset.y * (preview.scale - 1.0),
            )
            .copy(scale = zoomScale * preview.scale / pageWidth)
        scope.shape = clipBounds
        scope.clip = true
        // A top-left origin makes scale and translation both measure from the page's top-left
        // corner.
        scope.transformOrigin = TransformOrigin(0.0f, 0.0f)
        scope.scaleX = transformed.scale.toFloat()
        scope.scaleY = transformed.scale.toFloat()
        scope.translationX = transformed.translationX.toFloat()
        scope.translationY = transformed.translationY.toFloat()
    }
}
