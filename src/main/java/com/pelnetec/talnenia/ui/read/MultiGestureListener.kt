/*
 * Routes GestureDetector callbacks by kind. Kind 3 forwards tap callbacks to the relay's delegate
 * listener and returns the delegate's result, first cancelling the relay's pending work on
 * single-tap-up, confirmed-tap and double-tap. Kind 4 works with the reader activity: onDown
 * claims touches only in the selectable area, and onLongPress starts a custom text selection. That
 * selection runs in this order: record the gesture, map screen coordinates to WebView content
 * coordinates, log the start, reset the activity's selection session, and start the selection
 * script in the page. Any kind that doesn't handle a callback falls back to the default behaviour.
 */
package com.pelnetec.talnenia.ui.read

import app.analytics.GestureType
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.pelnetec.talnenia.ui.reader.readium.FixedLayoutPresenter
import com.pelnetec.talnenia.ui.reader.readium.Point2
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderTouchMeasurer as TapGestureRelay
import com.pelnetec.talnenia.ui.reader.readium.TouchEventLogger
import kotlin.Pair as Pair2
import v9.Logger2
import app.diagnostics2.LoggerHolder

/**
 * Each kind expects one target type: 3 TapGestureRelay (a ReaderTouchMeasurer), 4 ReadiumReaderActivity
 * (kind 1, the fixed-layout zoom controller's, is in MultiGestureListenerPending). Any other pairing
 * throws ClassCastException. Events a kind doesn't handle fall back to the default listener.
 */
class MultiGestureListener(val kind: Int, val `target`: Any?) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Pending work on the relay is cancelled before the delegate sees the double tap.
     */
    public override fun onDoubleTap(e: MotionEvent): Boolean = when (kind) {
        3 -> {
            var b: TapGestureRelay = target as TapGestureRelay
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
        3 -> ((target as TapGestureRelay).delegate as GestureDetector.SimpleOnGestureListener).onDown(e)
        // Kind 4 claims the down event only when its raw screen coordinates lie in the activity's
        // selectable area.
        4 -> ReadiumReaderActivity.isInSelectableArea(target as ReadiumReaderActivity, e.rawX, e.rawY)
        else -> super.onDown(e)
    }

    /**
     * Only kind 4 acts here. The long press is recorded even outside the selectable area, and in
     * that case nothing else happens.
     */
    public override fun onLongPress(e: MotionEvent) {
        when (kind) {
            4 -> {
                var activity: ReadiumReaderActivity = target as ReadiumReaderActivity
                activity.gestureRecorder.recordGesture(GestureType.LONG_PRESS, null)
                if (ReadiumReaderActivity.isInSelectableArea(activity, e.rawX, e.rawY)) {
                    activity.isLongPressActive = true
                    activity.longPressPoint = Pair2(e.rawX, e.rawY)
                    ReadiumReaderActivity.beginLongPress(activity, e)
                    var rawX: Float = e.rawX
                    var rawY: Float = e.rawY
                    var session = activity.selectionSession
                    // The trace id uses generation + 1, the value that session.generation++ below
                    // produces. For example, generation 4 gives a trace id for 5, and the session
                    // then becomes 5. The id is set even if no WebView is found and the session is
                    // not advanced.
                    activity.selectionTraceId = activity.createTraceId(session.generation + 1, "selection")
                    var navigator = activity.navigator
                    // If no WebView lies under the press, contentPoint stays null and the start is
                    // only logged.
                    var view: WebView? = activity.findWebViewAt(navigator?.contentView, rawX, rawY)
                    var contentPoint: Point2? = null
                    if (view != null) {
                        var density: Float = activity.resources.displayMetrics.density
                        // In fixed layout, the content point is the position relative to the decor
                        // view, minus the transform offset, divided by its scale. For example,
                        // rawX 500, decor x 0, offsetX 100 and scale 2 give x = 200. A null
                        // transform leaves no point.
                        if (activity.presenter is FixedLayoutPresenter) {
                            var decorView: View = activity.window.decorView
                            var transform = activity.webViewTransform(decorView, view, density)
                            if (transform != null) {
                                var iss: IntArray = IntArray(2)
                                decorView.getLocationOnScreen(iss)
                                var scale: Float = transform.scale
                                contentPoint = Point2((rawX - iss[0] - transform.offsetX) / scale, (rawY - iss[1] - transform.offsetY) / scale)
                            }

                        } else if (!(density <= 0.0f)) {
                            var iss: IntArray = IntArray(2)
                            view.getLocationOnScreen(iss)
                            contentPoint = Point2((rawX - iss[0]) / density, (rawY - iss[1]) / density)
                        }

                    }

                    // The start is logged with raw and content points whatever the outcome, so
                    // failed starts are also captured.
                    LoggerHolder.instance.captureWithContext("reader.selection.start", activity.eventContext(null, "selection").copy(generation = activity.selectionTraceId.generation.toLong()), TouchEventLogger(rawX, rawY, contentPoint, view))
                    if (view != null && contentPoint != null) {
                        var contentY: Float = contentPoint.y
                        var contentX: Float = contentPoint.x
                        // Popups, the selection menu, old marks and the overlay are cleared before
                        // the new selection is bound to this WebView.
                        activity.dismissPopups()
                        activity.selectionMenu().hide()
                        activity.selectionWebView = view
                        activity.selectionAnchor = null
                        activity.clearSelectionMarks()
                        var view1: View? = activity.selectionOverlay
                        if (view1 != null) {
                            view1.setVisibility(View.GONE)
                        }

                        activity.pauseAutoPaging()
                        // Start a new selection generation with a clean state.
                        session.generation++
                        session.phase = 0
                        // An anchorIndex of -1, with null points, range and text, marks a
                        // selection that has no anchor yet.
                        session.anchorIndex = -1
                        session.startPoint = null
                        session.range = null
                        session.endPoint = null
                        session.text = null
                        session.rects.clear()
                        session.committed = false
                        session.extending = false
                        session.menuShown = false
                        session.active = true
                        var generation: Int = session.generation
                        var verticalScroll: Boolean = activity.isVerticalScroll()
                        // Each `window.__wdSel&&` guard short-circuits, so the calls only run if
                        // the page defines window.__wdSel. The start call gets the content
                        // coordinates, the new generation and the scroll mode.
                        activity.runScript("window.__wdSel&&window.__wdSel.setEnabled(true);window.__wdSel&&window.__wdSel.start({x:$contentX,y:$contentY,generation:$generation,verticalScroll:$verticalScroll});")
                        Logger2.debug("ReadiumReaderActivity", "[readium.custom_selection] step=start gen=$generation x=${contentX.toInt()} y=${contentY.toInt()}")
                    }

                }

            }
            else -> super.onLongPress(e)
        }
    }

    /**
     * As with the double tap, pending relay work is cancelled before the delegate gets the
     * confirmed tap.
     */
    public override fun onSingleTapConfirmed(e: MotionEvent): Boolean = when (kind) {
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
            // The event is copied with MotionEvent.obtain because the system recycles the original
            // after dispatch.
            b.lastTapUp = MotionEvent.obtain(e)
            // The tap position stored is the relay's recorded down position, not where the finger
            // lifted.
            b.tapX = b.downX
            b.tapY = b.downY
            (b.delegate as GestureDetector.SimpleOnGestureListener).onSingleTapUp(e)
        }
        else -> super.onSingleTapUp(e)
    }
}
