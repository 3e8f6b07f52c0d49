/*
 * Routes ScaleGestureDetector callbacks by kind. Kind 0 scales a FullScaleView, and kind 1 scales
 * a FixedZoomController's transform around the pinch focus. Kind 2 updates a PageZoomController's
 * page state. Any other kind resizes a CropOverlayView's crop rectangle to the pinch span. For
 * kind 2, onScaleBegin sets the focus, marks scaling and clears the tap debouncer. onScale then
 * only changes state while scaling, with page state present and the controller not released, and
 * every kind-2 callback ends with invalidateGesture.
 */
package com.pelnetec.talnenia.ui.read

import android.graphics.RectF
import android.view.ScaleGestureDetector
import android.view.View
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.tools.util.crop.CropOverlayView
import com.pelnetec.talnenia.ui.reader.readium.FixedZoomController
import com.pelnetec.talnenia.ui.reader.readium.PageState
import com.pelnetec.talnenia.ui.reader.readium.PageZoomController
import viewport.Offset
import viewport.Point
import viewport.ReaderLayoutMode
import viewport.Size
import viewport.Transform
import zoom.ZoomCalculator

class MultiScaleListener(val kind: Int, val `target`: Any?) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    public override fun onScale(detector: ScaleGestureDetector): Boolean = when (kind) {
        0 -> {
            var b: FullScaleView = target as FullScaleView
            var b1: Float = b.scale
            // The per-event factor multiplies the current scale; for example, 2.0 × 1.1 = 2.2. The
            // result is then replaced by b4_2.k's value for it with 0.75 and 3.0, and the view is
            // redrawn.
            b.scale = detector.scaleFactor * b1
            b.scale = b4_2.k(b.scale, 0.75f, 3.0f)
            b.invalidate()
            true
        }
        1 -> {
            var t: Point = Point(detector.focusX.toDouble(), detector.focusY.toDouble())
            var b: FixedZoomController = target as FixedZoomController
            // The viewport size is passed as both the viewport and the content size. The new focus
            // is stored only after scaleAround, so each event uses the previous event's focus as
            // the old one.
            b.applyTransform(ZoomCalculator.scaleAround(b.transform, detector.scaleFactor, b.scaleFocus, t,
                FixedZoomController.viewportSize(b),
                FixedZoomController.viewportSize(b), b.host.maxScale()))
            b.scaleFocus = t
            true
        }
        2 -> {
            var b: PageZoomController = target as PageZoomController
            var m1 = b.pageState
            // If any guard fails, no state changes, but the gesture is still invalidated below.
            if (b.isScaling && m1.value != null && !b.isReleased.get()) {
                var t1: View? = b.contentView
                if (t1 != null) {
                    var z: Size = Size(t1.width, t1.height)
                    var z1: Size = b.contentSize(b.pageHref, z)
                    var value: Transform = b.transformFlow.value as Transform
                    var d1: Double = detector.focusY.toDouble()
                    var t: Point = Point(detector.focusX.toDouble(), d1)
                    var tOld: Point = b.scaleFocus
                    var value1: PageState? = m1.value as PageState?
                    var f: Offset = if (value1 != null) value1.offset else Offset()
                    // scaleTransform accumulates the unconverted transform. Only m2, the stored
                    // copy, is converted for continuous scroll.
                    var m2: Transform = ZoomCalculator.scaleAround(b.scaleTransform, detector.scaleFactor, b.scaleFocus, t, z, z1, b.maxZoom)
                    b.scaleTransform = m2
                    b.scaleFocus = t
                    var u: ReaderLayoutMode = b.layoutMode
                    var z1c: ReaderLayoutMode = ReaderLayoutMode.CONTINUOUS_SCROLL
                    if (u == z1c) {
                        m2 = Transform.forContinuousScroll(m2)
                    }

                    // The offset comes from the current transform flow value and the new
                    // scaleTransform, before the continuous-scroll correction.
                    var f1: Offset = ZoomCalculator.offsetFor(value, b.scaleTransform, z, z1)
                    if (b.layoutMode == z1c) {
                        // Keep the focused content line under the finger while scrolling continuously.
                        var b1: Double = tOld.y
                        var d2: Double = if (b.scaleTransform.scale <= 1.0) b1 else d1
                        // For example, an old offsetY of 300, old focus y 100, scales 2 and 1, and
                        // new focus y 120 at scale 2 give (300 − 100) × 2 / 1 + 120 = 520. At
                        // scale ≤ 1 the old focus y replaces the new one.
                        f1 = f1.copy(offsetY = (f.offsetY - b1) * f1.scale / f.scale + d2)
                    }

                    // The new PageState keeps the transform flow's current value alongside the new
                    // transform and offset.
                    m1.value = PageState(value, m2, f1)
                }

            }

            b.invalidateGesture()
            true
        }
        else -> {
            var b: CropOverlayView = target as CropOverlayView
            var c = b.cropWindowHandler
            var f1: RectF = c.currentRect()
            var focusX: Float = detector.focusX
            var focusY: Float = detector.focusY
            // The crop rectangle is centred on the focus with the pinch spans. For example, focus
            // (200, 300) with spans 100 × 60 gives left 150, right 250, top 270 and bottom 330.
            var f2: Float = detector.currentSpanY / 2.0f
            var f3: Float = detector.currentSpanX / 2.0f
            var f4: Float = focusY - f2
            var f5: Float = focusX - f3
            var f6: Float = focusX + f3
            var f7: Float = focusY + f2
            // The rectangle is only applied if it is non-inverted and lies within 0 and the
            // smaller of the window maximum and the result maximum divided by its scale. Otherwise
            // the crop is unchanged, and true is still returned.
            if (f5 < f6 && f4 <= f7 && f5 >= 0.0f && f6 <= Math.min(c.maxWindowWidth, c.maxResultWidth / c.widthScale) && f4 >= 0.0f && f7 <= Math.min(c.maxWindowHeight, c.maxResultHeight / c.heightScale)) {
                f1.set(f5, f4, f6, f7)
                c.edges.set(f1)
                b.invalidate()
            }

            true
        }
    }

    public override fun onScaleBegin(detector: ScaleGestureDetector): Boolean = when (kind) {
        2 -> {
            var b: PageZoomController = target as PageZoomController
            // A pinch that starts while already scaling resets both the current and the start
            // focus to this point. Otherwise the gesture focus is set by the controller.
            if (b.isScaling) {
                var p: Point = Point(detector.focusX.toDouble(), detector.focusY.toDouble())
                b.scaleFocus = p
                b.scaleStartFocus = p
            } else {
                b.setGestureFocus(detector.focusX, detector.focusY)
            }

            b.isScaling = true
            b.hasScaled = true
            var d0 = b.tapDebouncer
            // Clearing pending and deadline drops any tap queued in the debouncer.
            d0.pending = null
            d0.deadline = null
            b.invalidateGesture()
            true
        }
        else -> super.onScaleBegin(detector)
    }

    public override fun onScaleEnd(detector: ScaleGestureDetector): Unit = when (kind) {
        // Scale end only invalidates the gesture. isScaling is not cleared here.
        2 -> (target as PageZoomController).invalidateGesture()
        else -> super.onScaleEnd(detector)
    }
}
