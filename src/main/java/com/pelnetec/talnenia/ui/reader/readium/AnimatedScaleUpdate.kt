/*
 * Runs one frame of an animated zoom. It interpolates the scale from startPosition toward endScale
 * by progress, zooms around anchor and publishes a ZoomGestureFrame to pendingDecorations. Each
 * frame is built from startPosition, not from the previous frame.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.FixedPoint
import app.reader5.FixedSize
import app.reader5.ViewportState
import app.reader5.ViewportTransform
import zoom.computeZoomTransform

internal class AnimatedScaleUpdate(
    val viewModel: FixedPageHost,
    val targetKey: String,
    val startPosition: ViewportState,
    val endScale: Double,
    val anchor: FixedPoint,
    val startPoint: FixedSize,
    val endPoint: FixedSize,
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // If the host is closed, shows another locator href, or has a viewport that differs from
        // startPosition, the gesture is cancelled instead of drawn.
        if (viewModel.isClosed.get() || viewModel.locatorHref != targetKey) {
            viewModel.cancelGesture()
            return
        }
        if (viewModel.viewportFlow.value != startPosition) {
            viewModel.cancelGesture()
            return
        }

        // The scale is interpolated linearly, so going from 1.0 to 2.0 at progress 0.5 asks for
        // 1.5, and zoomFactor is passed as the lowest allowed scale.
        val nextViewport = ViewportTransform.zoomAround(
            viewport = startPosition,
            targetScale = startPosition.scale + (endScale - startPosition.scale) * progress,
            anchor = anchor,
            contentSize = startPoint,
            pageSize = endPoint,
            minScale = viewModel.zoomFactor,
        )
        val transform = computeZoomTransform(
            viewport = startPosition,
            targetViewport = nextViewport,
            contentSize = startPoint,
            pageSize = endPoint,
        )
        // The y offset is replaced with anchor.y times (1 - scale), which keeps anchor.y in place;
        // anchor.y 100 at scale 1.5 gives -50.
        viewModel.pendingDecorations.value = ZoomGestureFrame(
            base = startPosition,
            requested = ViewportState.copyOf(nextViewport),
            transform = transform.copy(y = (0.0 - anchor.y) * transform.scale / 1.0 + anchor.y),
        )
    }
}
