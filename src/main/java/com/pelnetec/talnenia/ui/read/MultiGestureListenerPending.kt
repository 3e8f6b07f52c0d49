/**
 * Kinds 0, 2, 5 and 6 of MultiGestureListener, which nothing in the app builds (no MultiGestureListener(kind, ...)
 * call with these kinds, and no caller of the WheelView constructor), moved out unchanged so the rest of the class
 * compiles: they copy the Android-PickerView WheelView and PhotoView attacher internals, and need classes that
 * exist nowhere (FullScaleView, PageZoomController, WheelView, PhotoAttacher, ZoomAnimationStep ...).
 */
package com.pelnetec.talnenia.ui.read

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.pelnetec.talnenia.ui.reader.readium.PageZoomController
import photo.PhotoAttacher
import com.contrarywind.view.WheelView
import android.os.SystemClock
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.ui.reader.readium.PageZoomCallback
import com.pelnetec.talnenia.ui.reader.readium.PendingTapAction
import com.pelnetec.talnenia.ui.reader.readium.ZoomAnimationStep
import java.util.concurrent.TimeUnit
import viewport.Point
import viewport.Size
import viewport.Transform
import wheel.WheelFlingTask
import android.graphics.PointF
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.ui.reader.readium.FixedZoomController
import com.pelnetec.talnenia.ui.reader.readium.TapRecord
import com.pelnetec.talnenia.ui.reader.readium.ZoomScrollAnimation
import dispatch.TaskDispatcher
import kotlin.jvm.internal.Ref
import viewport.ZoomMath
import web.ReaderWebView

// was: class MultiGestureListener(val kind: Int, val `target`: Any?) : GestureDetector.SimpleOnGestureListener()
private class MultiGestureListenerPending(val kind: Int, val `target`: Any?) : GestureDetector.SimpleOnGestureListener() {
    public constructor(wheelView: WheelView) : this(5, wheelView)

    public override fun onDoubleTap(e: MotionEvent): Boolean = when (kind) {
        2 -> {
            var b: PageZoomController = target as PageZoomController
            var d0 = b.tapDebouncer
            // Dropping the pending single tap keeps a double tap from also firing a single tap.
            d0.pending = null
            d0.deadline = null
            var p1 = b.transformFlow
            var d: Double = if (Math.abs((p1.value as Transform).scale - 1.0) <= 0.001) 1.5 else 1.0
            // The listener is told before the content view is checked, so it fires even when no
            // zoom animation is posted.
            b.zoomListener.onZoomChanged(d > 1.0)
            var x: Float = e.x
            var y1: Float = e.y
            // Scrolling is stopped before the zoom animation starts from the current transform.
            b.stopScroll()
            var t1: View? = b.contentView
            if (t1 != null) {
                var s2: String? = b.pageHref
                var value: Transform = p1.value as Transform
                var z_: Size = Size(t1.width, t1.height)
                var z_1: Size = b.contentSize(s2, z_)
                var m0: Double = b.maxZoom
                // An infinite or NaN maxZoom is replaced by 3.0.
                var j: Double = b4_2.j(d, 1.0, if (Math.abs(m0) <= Double.MAX_VALUE) b4_2.j(m0, 1.0, 3.0) else 3.0)
                var t: Point = Point(x.toDouble(), y1.toDouble())
                b.setGestureFocus(x, y1)
                var x1 = b.dispatcher
                var e0: ZoomAnimationStep = ZoomAnimationStep(b, s2, value, j, t, z_, z_1)
                x1.post(PageZoomCallback(b, 0), e0)
            }

            // Runs whether or not a content view exists.
            b.invalidateGesture()
            true
        }
        else -> super.onDoubleTap(e)
    }

    public override fun onDown(e: MotionEvent): Boolean = when (kind) {
        2 -> true
        else -> super.onDown(e)
    }

    public override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = when (kind) {
        5 -> {
            var b: WheelView = target as WheelView
            b.a()
            // Fling steps are scheduled every 5 ms, starting immediately.
            b.i = b.h.scheduleWithFixedDelay(WheelFlingTask(b, velocityY), 0L, 5L, TimeUnit.MILLISECONDS)
            true
        }
        6 -> {
            // Flings are not consumed for photos.
            target as PhotoAttacher
            false
        }
        else -> super.onFling(e1, e2, velocityX, velocityY)
    }

    public override fun onLongPress(e: MotionEvent) {
        when (kind) {
            6 -> {
                var attacher: PhotoAttacher = target as PhotoAttacher
                var q: View.OnLongClickListener? = attacher.longClickListener
                // Without a long-click listener, a long press on the photo does nothing.
                if (q != null) {
                    q.onLongClick(attacher.imageView)
                }

            }
            else -> super.onLongPress(e)
        }
    }

    public override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean = when (kind) {
        0 -> {
            var b: FullScaleView = target as FullScaleView
            // GestureDetector gives the distance as previous minus current, so subtracting moves
            // the content with the finger.
            b.offsetX -= distanceX
            b.offsetY -= distanceY
            b.invalidate()
            true
        }
        else -> super.onScroll(e1, e2, distanceX, distanceY)
    }

    public override fun onSingleTapConfirmed(e: MotionEvent): Boolean = when (kind) {
        2 -> {
            var d0 = (target as PageZoomController).tapDebouncer
            var uptimeMillis: Long = SystemClock.uptimeMillis()
            var b: PendingTapAction? = d0.pending as PendingTapAction?
            d0.pending = null
            // If a tap action was pending, it runs now and the deadline clears. Otherwise a 150 ms
            // deadline from now is recorded.
            if (b != null) {
                d0.deadline = null
            } else {
                d0.deadline = uptimeMillis + 150L
                b = null
            }

            if (b != null) {
                b.listener.onTap(b.x, b.y)
            }

            true
        }
        else -> super.onSingleTapConfirmed(e)
    }
}

/**
 * Kind 1 of MultiGestureListener (the fixed-layout zoom and tap handling of FixedZoomController), moved out unchanged:
 * its only builder is FixedPagingView, a Readium navigator copy that the build leaves out and the app's start never
 * reaches, and it needs classes that exist nowhere (FixedZoomController, TapRecord, ZoomMath, ReaderWebView ...).
 */
private class MultiGestureListenerPending2(val kind: Int, val `target`: Any?) : GestureDetector.SimpleOnGestureListener() {
    public override fun onDoubleTap(e: MotionEvent): Boolean = when (kind) {
        1 -> {
            var b: FixedZoomController = target as FixedZoomController
            var b1 = b.host
            // The record is keyed by the event's down time and taken out here. The later
            // single-tap confirmation for the same down then finds nothing, so the tap is never
            // performed twice.
            var w: TapRecord? = b.pendingTaps.remove(e.downTime) as TapRecord?
            if (w != null) {
                w.consumed = true
                b.applyTapResult(b.tapTracker.finish(w.id, true))
            }
            var w1: TapRecord? = b.lastTap
            if (w1 != null) {
                var a3: Long = w1.id
                w1.doubleTapped = true
                // While a text selection is active, a double tap neither zooms nor resets.
                if (!(b1.callbacks.isSelectionActive.invoke() as Boolean)) {
                    if (FixedZoomController.canZoomPage(b)) {
                        var t: Point = Point(w1.x, w1.y)
                        // Zoom in when the page is at its base scale, otherwise reset.
                        var d: Double = if (Math.abs(b.transform.scale - 1.0) <= 0.001) 1.5 else 1.0
                        // Example: at scale 1.0004 the target is 1.5; at 1.5 the target is 1.0
                        // (reset).
                        b.zoomTapId = a3
                        b.zoomFocus = t
                        b1.traceZoom("begin", a3, t)
                        b.applyTransform(ZoomMath.zoomTo(b.transform, d, t, FixedZoomController.viewportSize(b), FixedZoomController.viewportSize(b), b1.maxScale()))
                        b1.traceZoom("end", a3, t)
                        b1.callbacks.zoomListener.onZoomChanged(d > 1.0)
                    } else {
                        var b2 = w1.webZoom
                        var t: Point = FixedZoomController.tapPoint(w1)
                        var g: Boolean = b2.config.zoomEnabled
                        var f: PointF? = null
                        var o: Any? = null
                        // If web zoom is disabled or an animation is already running, o stays null
                        // and the zoom listener is not notified.
                        if (g && !b2.isAnimating) {
                            b2.syncScale()
                            // The 1.01 threshold counts as zoomed in. Zoomed in returns to base
                            // scale. Otherwise it zooms to base × min(1.5, max): max 3.0 gives
                            // base × 1.5, max 1.2 gives base × 1.2.
                            var z: Boolean = b2.currentScale() > 1.01
                            var t1: Double = b2.baseScale
                            var d: Double = if (z) t1 else t1 * Math.min(1.5, (b2.maxScaleProvider.invoke() as Number).toDouble())
                            var i = b2.animator
                            var f1: Float = b2.scale.toFloat()
                            var f2: Float = d.toFloat()
                            var f3: PointF = PointF(t.x.toFloat(), t.y.toFloat())
                            // On reset the target scroll is the all-zero PointF, so the view
                            // scrolls back to its origin.
                            if (z) {
                                f = PointF()
                                o = f
                            }
                            var s2: DrmDispatchFunction = DrmDispatchFunction(25)
                            var b3: ReaderWebView = i.b as ReaderWebView
                            var url: String? = b3.url
                            // Example: scrollX 100, tap x 200, scale 1.0 → 1.5 gives a new scrollX
                            // of (100+200)×1.5/1.0 − 200 = 250.
                            var f4: Float = b3.scrollX.toFloat()
                            var f5: Float = b3.scrollY.toFloat()
                            // Keep the tapped point in place while the web view rescales.
                            var x: Float = if (o != null) f!!.x else (f4 + f3.x) * f2 / f1 - f3.x
                            var y1: Float = if (o != null) f!!.y else (f5 + f3.y) * f2 / f1 - f3.y
                            // The animation step receives the current scale in a shared holder,
                            // starting at f1.
                            var y_: Ref.FloatRef = Ref.FloatRef()
                            y_.element = f1
                            (i.c as TaskDispatcher).post(s2, ZoomScrollAnimation(i, url, f1, f2, y_, f4, x, f5, y1))
                            // o now means "zoomed in": true when zooming in, false when resetting.
                            o = !z
                        }

                        if (o != null) {
                            b1.callbacks.zoomListener.onZoomChanged(o as Boolean)
                        }

                    }
                }

            }

            true
        }
        else -> super.onDoubleTap(e)
    }

    public override fun onDown(e: MotionEvent): Boolean = when (kind) {
        1 -> true
        else -> super.onDown(e)
    }

    public override fun onSingleTapConfirmed(e: MotionEvent): Boolean = when (kind) {
        1 -> {
            var b: FixedZoomController = target as FixedZoomController
            var w: TapRecord? = b.pendingTaps.remove(e.downTime) as TapRecord?
            if (w != null && !w.consumed) {
                b.performTap(w)
            }

            true
        }
        else -> super.onSingleTapConfirmed(e)
    }
}
