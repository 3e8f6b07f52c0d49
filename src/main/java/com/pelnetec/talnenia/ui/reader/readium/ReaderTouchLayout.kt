/*
 * Touch container for the reader. Outside paged mode, dispatchTouchEvent does gesture bookkeeping
 * before the children see each event. It notes whether a gesture started at the end of the spine,
 * starts a two-finger scroll at the focal midpoint, and routes events to either the scroller or
 * the touch measurer. It pans a zoomed view with one finger once past slop, and on release may
 * emit a page event for a boundary swipe. Its state lives on the shared host (dragging, consumed,
 * accumulators, last point, boundaryCapture, gestureActive). The intercept and touch overrides
 * claim the stream while dragging is set.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout
import app.reader5.FixedPageBoundaryGesture
import app.reader5.FixedSize
import app.reader5.ReaderViewMode
import app.reader5.ViewportState
import app.reader5.ViewportTransform
import gesture.CoroutineIntrinsics
import kotlin.math.abs
import kotlin.math.max
import app.model.serial.ReadingProgression

/**
 * Container for the reader content that adds boundary-gesture detection, panning while zoomed
 * and two-finger gesture forwarding outside paged mode.
 */
class ReaderTouchLayout(
    val reader: FixedPageHost,
    context: Context,
) : FrameLayout(context) {
    /**
     * Once dragging is set, the stream is taken from the children for the rest of the gesture.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (reader.dragging) return true
        val intercept = super.onInterceptTouchEvent(event)
        return intercept
    }

    /**
     * While dragging, events are reported as handled without FrameLayout's own handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (reader.dragging) return true
        val result = super.onTouchEvent(event)
        return result
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val vt = reader.touchMeasurer
        val slop = reader.touchSlop
        val session = reader.readiumSession
        val vs = reader.scroller
        val vfs = reader.viewportFlow
        val ss = reader.pendingPosition
        val sd = reader.scaleDetector

        // Gesture handling for the non-paged modes
        if (reader.viewMode != ReaderViewMode.PAGED) {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                // A finger going down ends any scroll animation still running from the previous
                // gesture.
                if (reader.gestureTracker.animator != null) reader.endScroll()
                ss.primary = null
                ss.secondary = null
                // True only with no preferredIndex and the last spine item in view. In continuous
                // scroll this needs an attached scroll controller whose laid-out items include
                // that index, e.g. index 9 of a 10-item spine.
                val forwardDown =
                    if (reader.preferredIndex != null) {
                        false
                    } else {
                        when (reader.viewMode) {
                            null -> false
                            ReaderViewMode.PAGED ->
                                (reader.navigator?.lastVisibleIndex ?: session.navigatorState.value.scrollPosition.currentPage.intValue) == reader.spine.lastIndex
                            ReaderViewMode.CONTINUOUS_SCROLL -> {
                                val lm = reader.scrollController
                                lm != null && !lm.isDetached && lm.layoutInfo().items.any { it.index == reader.spine.lastIndex }
                            }
                        }
                    }
                // A fresh capture is made on every down, holding the start point and the zoom at
                // that moment.
                reader.boundaryCapture =
                    ForwardBoundaryGestureCapture(
                        startX = event.x,
                        startY = event.y,
                        startedAtBoundary = forwardDown,
                        zoomScale = vfs.value.zoom,
                        hadMultiplePointers = false,
                    )
                reader.consumed = false
            }

            if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN && event.pointerCount == 2) {
                // gestureActive makes the scroll start once per gesture. Fingers at x 100 and 300
                // give a focal x of 200.
                if (!reader.gestureActive) {
                    reader.gestureActive = true
                    val fcX = (event.getX(0) + event.getX(1)) / 2f
                    val fcY = (event.getY(0) + event.getY(1)) / 2f
                    reader.beginScroll(fcX, fcY)
                }
            }

            ReaderSupport.dispatchHistoricalMoves(event, ReaderEventHandler(reader, 1))

            // The scroll ends when one of two fingers lifts or the last finger goes up.
            if (reader.gestureActive && (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.pointerCount == 2 || event.actionMasked == MotionEvent.ACTION_UP)) {
                reader.gestureActive = false
                reader.endScroll()
            }

            // While the scroller owns a multi-pointer gesture, the touch measurer only gets a cancel.
            val wasEnabled = vs.enabled
            // The scroller is enabled whenever more than one pointer is down. It stays enabled
            // until the next DOWN, so after two fingers drop to one it keeps the events.
            val shouldEnableScroller = event.pointerCount > 1 || (wasEnabled && event.actionMasked != MotionEvent.ACTION_DOWN)
            vs.enabled = shouldEnableScroller
            if (!shouldEnableScroller) {
                // The measurer gets the raw event only while no scale gesture is in progress, or
                // when the event is a cancel.
                if (!sd.isInProgress || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    vt.handleTouch(event)
                }
            } else if (!wasEnabled) {
                // When the scroller takes over, the measurer gets a cancelled copy of the event to
                // end its own tracking. The copy is recycled in `finally`.
                val cancel = MotionEvent.obtain(event)
                try {
                    cancel.action = MotionEvent.ACTION_CANCEL
                    if (!sd.isInProgress || cancel.actionMasked == MotionEvent.ACTION_CANCEL) {
                        vt.handleTouch(cancel)
                    }
                } finally {
                    cancel.recycle()
                }
            }

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Every gesture starts with cleared accumulators and flags.
                    reader.lastX = event.x
                    reader.lastY = event.y
                    reader.accumDx = 0f
                    reader.accumDy = 0f
                    reader.dragging = false
                    reader.consumed = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Deltas are measured from the previous move, not from the down point.
                    val dx = event.x - reader.lastX
                    val dy = event.y - reader.lastY
                    reader.lastX = event.x
                    reader.lastY = event.y

                    // One-finger panning applies only with the scroller off, no scale gesture,
                    // zoom above 1.0 and no preferredIndex.
                    if (!vs.enabled &&
                        event.pointerCount == 1 &&
                        !sd.isInProgress &&
                        !(vfs.value.zoom <= 1.0) &&
                        reader.preferredIndex == null
                    ) {
                        reader.accumDx += dx
                        reader.accumDy += dy
                        if (!reader.dragging) {
                            // Slop is tested on the larger axis. With slop 8, accumulated (5, -9)
                            // starts dragging because 9 >= 8.
                            val dragSlop = max(abs(reader.accumDx), abs(reader.accumDy))
                            if (dragSlop >= slop) {
                                when (reader.viewMode) {
                                    null -> {}
                                    ReaderViewMode.PAGED -> reader.dragging = true
                                    ReaderViewMode.CONTINUOUS_SCROLL -> {
                                        // In continuous scroll, only mostly horizontal movement
                                        // starts a pan, so vertical movement never starts one
                                        // here.
                                        if (abs(reader.accumDx) > abs(reader.accumDy)) reader.dragging = true
                                    }
                                }
                            }
                        }
                        if (reader.dragging) {
                            val container = reader.containerView
                            if (container != null) {
                                val size = FixedSize(container.width.toDouble(), container.height.toDouble())
                                // The pan uses the container size and the fitted size of the
                                // current locator resource. In continuous scroll the vertical
                                // delta is zeroed and the result is normalized.
                                var panned = ViewportTransform.panBy(
                                    vfs.value, dx.toDouble(),
                                    if (reader.viewMode == ReaderViewMode.CONTINUOUS_SCROLL) {
                                        0.0
                                    } else {
                                        dy.toDouble()
                                    },
                                    size,
                                    reader.computeFittedSize(reader.locatorHref, size),
                                    3.0,
                                )
                                if (reader.viewMode == ReaderViewMode.CONTINUOUS_SCROLL) {
                                    panned = ViewportState.normalize(panned)
                                }
                                reader.setViewport(panned)
                            }
                            // Suppression is extended on every dragging move, not only when a pan
                            // is applied.
                            reader.extendScrollSuppression()
                        }
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // A second pointer marks the capture as multi-pointer and keeps its other
                    // values; a null capture stays null.
                    reader.boundaryCapture =
                        reader.boundaryCapture?.let {
                            ForwardBoundaryGestureCapture(
                                startX = it.startX,
                                startY = it.startY,
                                startedAtBoundary = it.startedAtBoundary,
                                zoomScale = it.zoomScale,
                                hadMultiplePointers = true,
                            )
                        }
                    // Two or more pointers force dragging on, which makes the intercept and touch
                    // overrides claim the stream.
                    reader.dragging = reader.dragging || event.pointerCount >= 2
                    if (reader.dragging) reader.containerView?.requestDisallowInterceptTouchEvent(false)
                }
            }

            // A cancel aborts an active two-finger gesture and clears the pending pointers.
            if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
                if (reader.gestureActive) {
                    reader.cancelGesture()
                }
                ss.primary = null
                ss.secondary = null
                reader.extendScrollSuppression()
            }
        }

        // Captured before the children run, so the return value still reports a drag that was
        // active when this event arrived.
        val wasDragging = reader.dragging
        val superResult = super.dispatchTouchEvent(event)

        if (reader.viewMode != ReaderViewMode.PAGED && (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL)) {
            // Boundary gestures are checked only on UP, when nothing has consumed the gesture and
            // no preferredIndex is set. Deltas are measured from the down point stored in the
            // capture.
            if (event.actionMasked == MotionEvent.ACTION_UP && !reader.consumed && reader.preferredIndex == null) {
                val boundaryCapture = reader.boundaryCapture
                val viewMode = reader.viewMode
                if (boundaryCapture != null &&
                    viewMode != null &&
                    CoroutineIntrinsics.isBoundaryGesture(
                        FixedPageBoundaryGesture(
                            mode = viewMode,
                            startedAtBoundary = boundaryCapture.startedAtBoundary,
                            deltaX = (event.x - boundaryCapture.startX).toDouble(),
                            deltaY = (event.y - boundaryCapture.startY).toDouble(),
                            touchSlop = slop.toDouble(),
                            isRtl = session.settings.state.value.progression == ReadingProgression.RTL,
                            zoomScale = boundaryCapture.zoomScale,
                            hadMultiplePointers = boundaryCapture.hadMultiplePointers,
                        ),
                    ) &&
                    !reader.consumed
                ) {
                    // consumed is set before emitting, so one gesture emits at most once. tryEmit
                    // does not suspend and returns false when the flow cannot take the value.
                    reader.consumed = true
                    reader.pageEvents.tryEmit(Unit)
                }
            }
            if (reader.dragging) {
                reader.extendScrollSuppression()
            }
            // Both UP and CANCEL reset drag, accumulators, capture and consumed for the next
            // gesture.
            reader.dragging = false
            reader.accumDx = 0f
            reader.accumDy = 0f
            reader.boundaryCapture = null
            reader.consumed = false
        }

        // The event counts as handled if a drag was active or any child handled it.
        return wasDragging || superResult
    }
}
