package com.pelnetec.talnenia.ui.read

import app.analytics.GestureType
import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.ui.reader.readium.FixedLayoutPresenter
import com.pelnetec.talnenia.ui.reader.readium.FixedZoomController
import com.pelnetec.talnenia.ui.reader.readium.Point2
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.SelectionRange
import com.pelnetec.talnenia.ui.reader.readium.ReaderTouchMeasurer as TapGestureRelay
import com.pelnetec.talnenia.ui.reader.readium.TapRecord
import com.pelnetec.talnenia.ui.reader.readium.TouchEventLogger
import com.pelnetec.talnenia.ui.reader.readium.ZoomScrollAnimation
import kotlin.Pair as Pair2
import dispatch.TaskDispatcher
import kotlin.jvm.internal.Ref
import v9.Logger2
import com.pelnetec.talnenia.ui.reader.readium.PendingTap
import viewport.Point
import viewport.ZoomMath
import web.ReaderWebView

/**
 * Each kind expects one target type: 1 FixedZoomController, 3 TapGestureRelay (a ReaderTouchMeasurer),
 * 4 ReadiumReaderActivity. Any other pairing
 * throws ClassCastException. Events a kind doesn't handle fall back to the default listener.
 */
class MultiGestureListener(val kind: Int, val `target`: Any?) : GestureDetector.SimpleOnGestureListener() {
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
        3 -> {
            var b: TapGestureRelay = target as TapGestureRelay
            // The relay's pending work is cancelled before every forwarded tap callback.
            b.cancelPending()
            (b.delegate as GestureDetector.SimpleOnGestureListener).onDoubleTap(e)
        }
        else -> super.onDoubleTap(e)
    }

    public override fun onDoubleTapEvent(e: MotionEvent): Boolean = when (kind) {
        3 -> ((target as TapGestureRelay).delegate as GestureDetector.SimpleOnGestureListener).onDoubleTapEvent(e)
        else -> super.onDoubleTapEvent(e)
    }

    public override fun onDown(e: MotionEvent): Boolean = when (kind) {
        1 -> true
        3 -> ((target as TapGestureRelay).delegate as GestureDetector.SimpleOnGestureListener).onDown(e)
        // Reports the down as handled only inside the selectable area. The long press still
        // rechecks the area itself.
        4 -> ReadiumReaderActivity.isInSelectableArea(target as ReadiumReaderActivity, e.rawX, e.rawY)
        else -> super.onDown(e)
    }

    public override fun onLongPress(e: MotionEvent) {
        when (kind) {
            4 -> {
                var activity: ReadiumReaderActivity = target as ReadiumReaderActivity
                var s1 = activity.gestureRecorder
                var w0: GestureType = GestureType.LONG_PRESS
                // Every long press is recorded, including ones outside the selectable area.
                s1.recordGesture(w0, null)
                if (ReadiumReaderActivity.isInSelectableArea(activity, e.rawX, e.rawY)) {
                    activity.isLongPressActive = true
                    var f: Float = e.rawX
                    var f1: Float = e.rawY
                    activity.longPressPoint = Pair2(f, f1)
                    ReadiumReaderActivity.beginLongPress(activity, e)
                    var rawX: Float = e.rawX
                    var rawY: Float = e.rawY
                    var z0 = activity.selectionSession
                    // The trace id uses generation + 1, which matches the generation incremented
                    // below when a selection actually starts.
                    activity.selectionTraceId = activity.createTraceId(z0.generation + 1, "selection")
                    var c3 = activity.presenter
                    var view: WebView? = activity.findWebViewAt(c3?.contentView(), rawX, rawY)
                    var v9: Point2? = null
                    if (view != null) {
                        var density: Float = activity.resources.displayMetrics.density
                        // Fixed layout: the raw screen point is mapped into the web view's
                        // unscaled coordinates. Example: rawX 500, decor at screen x 0, offsetX
                        // 50, scale 2 gives (500 − 0 − 50)/2 = 225.
                        if (activity.presenter is FixedLayoutPresenter) {
                            var decorView: View = activity.window.decorView
                            var da = activity.webViewTransform(decorView, view, density)
                            if (da != null) {
                                var iss: IntArray = IntArray(2)
                                decorView.getLocationOnScreen(iss)
                                var a4: Float = da.scale
                                v9 = Point2((rawX - iss[0] - da.offsetX) / a4, (rawY - iss[1] - da.offsetY) / a4)
                            }

                        } else if (!(density <= 0.0f)) {
                            var iss: IntArray = IntArray(2)
                            view.getLocationInWindow(iss)
                            v9 = Point2((rawX - iss[0]) / density, (rawY - iss[1]) / density)
                        }

                    }

                    // The start event is logged even when no web view or point was found.
                    PendingTap.record("reader.selection.start", activity.selectionTraceId, TouchEventLogger(rawX, rawY, v9, view))
                    // A selection starts only when both a web view and a content point were
                    // resolved.
                    if (view != null && v9 != null) {
                        var b1: Float = v9.y
                        var a4: Float = v9.x
                        activity.dismissPopups()
                        activity.selectionMenu().hide()
                        activity.selectionWebView = view
                        activity.selectionAnchor = null
                        activity.clearSelectionMarks()
                        var view1: View? = activity.selectionOverlay
                        if (view1 != null) {
                            // 8 is View.GONE.
                            view1.setVisibility(8)
                        }

                        activity.pauseAutoPaging()
                        // Start a new selection generation with a clean state.
                        z0.generation++
                        z0.phase = 0
                        // -1 means no anchor index is set yet.
                        z0.anchorIndex = -1
                        z0.startPoint = null
                        z0.range = SelectionRange(null, 127)
                        z0.endPoint = null
                        z0.text = null
                        z0.rects.clear()
                        z0.committed = false
                        z0.extending = false
                        z0.menuShown = false
                        z0.active = true
                        var a5: Int = z0.generation
                        var z: Boolean = activity.isVerticalScroll()
                        // Each call is guarded by window.__wdSel, so the script does nothing if
                        // that object is absent. The coordinates are in the content units computed
                        // above.
                        activity.runScript("window.__wdSel&&window.__wdSel.setEnabled(true);window.__wdSel&&window.__wdSel.start({x:$a4,y:$b1,generation:$a5,verticalScroll:$z});")
                        Logger2.debug("ReadiumReaderActivity", "[readium.custom_selection] step=start gen=$a5 x=${a4.toInt()} y=${b1.toInt()}")
                    }

                }

            }
            else -> super.onLongPress(e)
        }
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
        3 -> {
            var b: TapGestureRelay = target as TapGestureRelay
            b.cancelPending()
            (b.delegate as GestureDetector.SimpleOnGestureListener).onSingleTapConfirmed(e)
        }
        else -> super.onSingleTapConfirmed(e)
    }

    public override fun onSingleTapUp(e: MotionEvent): Boolean = when (kind) {
        3 -> {
            var b: TapGestureRelay = target as TapGestureRelay
            b.cancelPending()
            // A copy is stored because the framework may reuse the passed event after this call.
            b.lastTapUp = MotionEvent.obtain(e)
            // The tap position is taken from the down coordinates, not from the up event.
            b.tapX = b.downX
            b.tapY = b.downY
            (b.delegate as GestureDetector.SimpleOnGestureListener).onSingleTapUp(e)
        }
        else -> super.onSingleTapUp(e)
    }
}
