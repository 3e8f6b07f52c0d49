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
