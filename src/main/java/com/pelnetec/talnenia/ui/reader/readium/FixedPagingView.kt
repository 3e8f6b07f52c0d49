/*
 * Hosts the fixed-layout reader's page web views in a FrameLayout. A PageCursor groups the pages
 * into spreads, pairing them in landscape and using one page per spread in portrait, and the view
 * shows the spread at the cursor's displayed index. dispatchTouchEvent buffers each new gesture
 * until it can tell what it is: an edge tap, a swipe that drags the neighbouring spread in, a pan
 * or pinch of a two-page spread, or native input forwarded to the page with its coordinates mapped
 * through the web view's transform. Page changes run turnPage, then showSpread, then
 * loadPendingSpread. That last step waits until no touch, animation, deferred tap or queued
 * command is active; refreshPages then creates or drops page hosts, and onSpreadReady commits the
 * target after a drawn frame. The epoch counter and the transitioning and settling flags guard
 * these asynchronous steps, and destroy unregisters callbacks, closes the command channel and
 * removes every page host.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
import android.os.Build
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DrmLambdas
import com.pelnetec.talnenia.tools.download.DownloadLambdas
import com.pelnetec.talnenia.ui.read.MultiGestureListener
import com.pelnetec.talnenia.ui.read.MultiScaleListener
import app.reader5.FixedPoint
import app.reader5.FixedSize
import app.reader5.GestureMode
import app.reader5.GestureState
import app.reader5.PageCursor
import fixedlayout.PendingInput
import fixedlayout.SpreadTarget
import app.reader5.ViewportTransform
import fixedlayout.ZoomState
import hittest.HitResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import v9.Logger2 as AppLog
import app.reader.ReaderState
import tapinput.TapAction
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * pageCount and startIndex seed the PageCursor. onSizeChanged requires the spreads it builds from
 * pages to cover exactly 0 until that cursor's pageCount, so pages must hold one entry per page
 * index.
 */
internal class FixedPagingView(
    context: Context,
    private val readerState: ReaderState,
    startIndex: Int,
    private val host: FixedSpreadController,
    pageCount: Int,
    private val resourceClient: WebViewClient,
    private val pages: ArrayList<SpineItem>,
) : FrameLayout(context), ComponentCallbacks2 {

    /**
     * Number of deferred commands sent to eventChannel that have not finished yet.
     * runDeferredActions increments it and the consumer's finally block decrements it. While it is
     * above zero, loadPendingSpread and refreshPages do nothing.
     */
    private var pendingCount = 0
    /**
     * Set by onPageFailed to the index of the page whose failure errorView is showing.
     */
    private var errorIndex: Int? = null
    /**
     * Set once by destroy; after that, refreshes, renders and taps are ignored.
     */
    private var destroyed = false
    /**
     * Cleared when the spread grouping changes. While it is false, onSizeChanged shows the loading
     * bar and onPageRendered schedules a first-frame action.
     */
    private var ready = false
    /**
     * Target most recently requested through showSpread or loadPendingSpread. onSpreadReady
     * ignores any target that is not equal to it, so a newer request supersedes an older one.
     */
    private var pendingSpread: SpreadTarget? = null
    /**
     * Stored by showSpread for the later commit of the spread.
     */
    private var animated = false
    /**
     * translationX of the touched page's web view, captured when a swipe ends and before
     * resetPages moves it back.
     */
    private var lastTranslationX = 0f
    /**
     * Event time of the last single-page ACTION_UP; onSpreadReady passes it on to the commit
     * action.
     */
    private var lastTouchTime = 0L
    /**
     * Cleared by resetPages. While set, loadPendingSpread and refreshPages wait.
     */
    private var settling = false
    /**
     * Bumped by resetPages, onSpreadReady and onPageRendered. After-draw actions receive the value
     * current when they were scheduled, as a token.
     */
    private var epoch = 0L
    /**
     * Set while a spread commit or first-frame action waits for a drawn frame. It blocks spread
     * loading and page refresh and is cleared by resetPages.
     */
    private var transitioning = false
    /**
     * Incremented on every ACTION_DOWN. The resulting id identifies the touch in logs, zoom
     * reports and pendingInputs keys.
     */
    private var touchId = 0L
    /**
     * Id of the touch that started the current spread pan. It is reported again as "rendered" when
     * a displayed page renders; 0 means there is none, and onSizeChanged resets it.
     */
    private var renderStart = 0L
    /**
     * Gesture in progress, from ACTION_DOWN until UP or CANCEL. While it is non-null, spread
     * loading and page refresh are blocked.
     */
    private var activeTouch: ReaderPageState? = null

    private val spreadState = PageCursor(pageCount, startIndex)
    /**
     * Live page hosts keyed by page index. refreshPages removes every entry outside its wanted
     * set.
     */
    private val pageViews = LinkedHashMap<Int, FixedPageHost>()
    /**
     * Once a memory trim clears this, refreshPages keeps only the displayed and pending spreads;
     * nothing here sets it back.
     */
    private var allowNeighborPreload = true
    /**
     * Zoom and offset applied to a multi-page spread as a whole. Single pages use their web view's
     * own zoom instead; see zoomState.
     */
    private var currentZoom = ZoomState()
    /**
     * Factor by which paired pages are laid out larger and then scaled back down by 1 / baseScale.
     * onSizeChanged computes it.
     */
    private var baseScale = 1.0
    /**
     * Down point of the spread pan that started most recently, reported again on render.
     */
    private var lastOrigin = FixedPoint(0.0, 0.0)
    /**
     * Average position of the pointers still down at the last pointer down or up during a spread
     * pan.
     */
    private var pinchCenter = FixedPoint(0.0, 0.0)
    /**
     * Touches handed to gestureDetector, keyed by their downTime. cancelBufferedTouch removes a
     * touch's entries.
     */
    private val pendingTouches = LinkedHashMap<Long, ReaderPageState>()
    /**
     * Taps deferred by deferTouch, keyed by touch id. While it holds entries, spread loading and
     * refresh wait.
     */
    private val pendingInputs = PendingInputs(2)
    /**
     * Main-thread scope with a SupervisorJob, so one failing child does not cancel the command
     * consumer. destroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * The channel is unlimited, so trySend fails only once destroy has closed it.
     */
    private val eventChannel = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    private val density = resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * 60 dp in pixels, used both as the swipe distance and as the width of the edge tap zones; at
     * density 2.75 it is 165 px.
     */
    private val swipeThreshold = density * 60.0

    /**
     * Centred progress indicator that onSizeChanged shows while the spread is not ready.
     */
    private val loadingBar =
        ProgressBar(context).apply {
            visibility = GONE
            contentDescription = context.getString(R.string.loading)
        }

    /**
     * Bottom strip that onPageFailed shows; showSpread hides it again.
     */
    private val errorView =
        TextView(context).apply {
            text = context.getString(R.string.loading_failure_try_again)
            gravity = Gravity.CENTER
            visibility = GONE
            setOnClickListener(com.google.android.material.datepicker.m(10, this@FixedPagingView))
        }

    /**
     * Posted 5 s after a size change or spread request; onPageFailed runs it at once.
     */
    private val hideHintTask = FixedPagingTask(this, 0)

    /**
     * Classifies the current single-page gesture using the touch slop and swipe threshold.
     */
    private val gestureState = GestureState(touchSlop, swipeThreshold)

    /**
     * Receives only the ACTION_DOWN of multi-page spreads. Quick scale is off, so a
     * double-tap-and-drag does not start scaling.
     */
    private val scaleDetector =
        ScaleGestureDetector(context, MultiScaleListener(1, this)).apply {
            isQuickScaleEnabled = false
        }

    /**
     * Posted on ACTION_DOWN after the system long-press timeout. It is removed once the gesture
     * becomes a swipe, pan, second pointer or forwarded input, or ends.
     */
    private val longPressTask = FixedPagingTask(this, 1)

    /**
     * The detector's built-in long press is disabled because longPressTask takes its place.
     */
    private val gestureDetector =
        ReaderTouchMeasurer(context, MultiGestureListener(1, this)).apply {
            (detector as GestureDetector).setIsLongpressEnabled(false)
        }

    init {
        clipChildren = true
        // Deferred page commands run one after another on the main thread.
        scope.launch {
            // Each command runs to completion before the next starts. The finally block lowers
            // pendingCount even when a command throws, and then retries the pending spread.
            for (command in eventChannel) {
                try {
                    command()
                } finally {
                    pendingCount--
                    loadPendingSpread()
                }
            }
        }
        // A 40 dp square progress bar in the centre and a 64 dp error strip at the bottom.
        // Registering with the application context delivers memory trims; destroy unregisters.
        val size = (40 * density).toInt()
        addView(loadingBar, LayoutParams(size, size, Gravity.CENTER))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, (64 * density).toInt(), Gravity.BOTTOM))
        context.applicationContext.registerComponentCallbacks(this)
    }

    /**
     * True when the displayed spread has more than one page; in that case this view pans and zooms
     * the spread itself.
     */
    private val usesSpreadZoom: Boolean
        get() = spreadState.pagesOf(displayedIndex).size > 1

    private val viewport: FixedSize
        get() = FixedSize(width, height)

    val displayedIndex: Int
        get() = spreadState.displayedIndex

    val displayedPage: FixedPageHost?
        get() = pageViews[displayedIndex]

    /**
     * Hosts of the displayed spread's pages, in spread order. Pages without a host are skipped, so
     * the list can be shorter than the spread.
     */
    val displayedPages: List<FixedPageHost>
        get() {
            val result = ArrayList<FixedPageHost>()
            for (i in spreadState.pagesOf(displayedIndex)) {
                pageViews[i]?.let { result.add(it) }
            }
            return result
        }

    /**
     * turnPage compares this with pageCount - 1 to detect that the last page is on screen.
     */
    val lastVisibleIndex: Int
        get() = spreadState.pagesOf(displayedIndex).last()

    val spreadCount: Int
        get() = spreadState.spreads.size

    /**
     * For a spread this returns currentZoom. For a single page it builds the state from the page's
     * scale and negated scroll offsets, so scrollX 120 gives x = -120.
     */
    val zoomState: ZoomState
        get() {
            if (usesSpreadZoom) return currentZoom
            val page = displayedPage
            if (page != null) {
                val wv = page.webView
                return ZoomState(page.currentScale(), -wv.scrollX.toDouble(), -wv.scrollY.toDouble())
            }
            return ZoomState()
        }

    /**
     * Works on a copy: it shifts by the web view's left and top, then applies the inverse of its
     * transform matrix so the point lands where the page content is drawn. The copy is recycled
     * and the caller's event is left untouched.
     */
    private fun dispatchToPage(v: FixedPageHost, ev: MotionEvent) {
        val e = MotionEvent.obtain(ev)
        val m = Matrix()
        val wv = v.webView
        wv.matrix.invert(m)
        e.offsetLocation(-wv.left.toFloat(), -wv.top.toFloat())
        e.transform(m)
        wv.dispatchTouchEvent(e)
        e.recycle()
    }

    /**
     * Undoes the web view's position and scale; a down x of 700 with view x 540 and scaleX 0.5
     * gives 320.
     */
    private fun pageCoordsOf(t: ReaderPageState): FixedPoint {
        val wv = t.page.webView
        return FixedPoint(((t.downX - wv.x) / wv.scaleX).toDouble(), ((t.downY - wv.y) / wv.scaleY).toDouble())
    }

    private fun recycleBuffer(t: ReaderPageState) {
        for (e in t.buffer) e.recycle()
        t.buffer.clear()
    }

    /**
     * Runs only when no touch, animation, deferred tap or queued command is active, falling back
     * to the cursor's fallbackTarget. With no target it only refreshes pages. Otherwise it records
     * the target and refreshes to create its hosts, then returns until every page of the spread
     * has rendered; onPageRendered calls back here. Finally it resets the zoom of the spread's
     * first page and commits through the callback, or commits directly when that page has no host.
     */
    private fun loadPendingSpread() {
        if (!destroyed && !settling && !transitioning && activeTouch == null && pendingInputs.entries.size <= 0 && pendingCount <= 0) {
            val cursor = spreadState
            if (cursor.pendingTarget == null) {
                cursor.pendingTarget = cursor.fallbackTarget
            }
            val target = cursor.pendingTarget
            if (target == null) {
                refreshPages()
                return
            }
            val index = target.index
            pendingSpread = target
            refreshPages()
            val page = pageViews[index] ?: return
            if (!isSpreadLoaded(index)) return
            val spreadPages = cursor.pagesOf(index)
            val commit: () -> Unit = { onSpreadReady(target, page) }
            val first = spreadPages.firstOrNull()
            if (first != null) {
                val firstPage = pageViews[first]
                if (firstPage != null) {
                    firstPage.resetZoom(PagesResetCallback(this, spreadPages, commit, 0))
                    return
                }
            }
            commit()
        }
    }

    /**
     * Clamps the state to the viewport and the host's maximum scale before storing it, so
     * currentZoom stays within bounds. It then repositions the pages and notifies the host.
     */
    private fun applyZoomState(state: ZoomState) {
        currentZoom = ViewportTransform.clamp(state, viewport, viewport, host.maxScale())
        layoutPages()
        val page = displayedPage
        if (page != null) {
            host.onZoomApplied(page)
        }
    }

    /**
     * On API 29+ with hardware acceleration this uses a frame-commit callback; otherwise it uses a
     * draw listener built from the observer and the action. invalidate requests a new frame so the
     * callback fires even if nothing else changed.
     */
    private fun runAfterDraw(action: () -> Unit) {
        if (Build.VERSION.SDK_INT >= 29 && isHardwareAccelerated) {
            viewTreeObserver.registerFrameCommitCallback { action() }
        } else {
            val observer = viewTreeObserver
            observer.addOnDrawListener(OnDrawOnceListener(this, observer, action))
        }
        invalidate()
    }

    private fun layoutPages() {
        val state = currentZoom
        val vp = viewport
        val base = viewport
        val b = ViewportTransform.clamp(state, vp, base, host.maxScale())
        // Centres the scaled viewport and then adds the pan offset; with width 1000, scale 2 and
        // b.x 0 this gives x = -500, so zooming is about the centre.
        val x = (vp.width - vp.width * b.scale) / 2.0 + b.x
        val y = (vp.height - b.scale * vp.height) / 2.0 + b.y
        // Divided by baseScale because paired pages are laid out baseScale times larger.
        val scale = (currentZoom.scale / baseScale).toFloat()
        for (v in displayedPages) {
            val wv = v.webView
            val lp = wv.layoutParams as FrameLayout.LayoutParams
            val leftMargin = lp.leftMargin
            wv.pivotX = 0f
            wv.pivotY = 0f
            wv.scaleX = scale
            wv.scaleY = scale
            // Adds (scale - 1) * leftMargin so the right-hand page stays next to the left one; a
            // leftMargin of 500 at scale 2 adds 500.
            wv.translationX = (currentZoom.scale.toFloat() - 1f) * leftMargin + x.toFloat()
            wv.translationY = y.toFloat()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While the loading bar shows before ready, or while the error view is visible, touches go
        // to children normally, so the error view can receive its click.
        if (!ready && loadingBar.visibility == VISIBLE || errorView.visibility == VISIBLE) {
            return super.dispatchTouchEvent(ev)
        }
        val actionMasked = ev.actionMasked
        val detector = gestureDetector
        val touches = pendingTouches
        val longPress = longPressTask
        val gs = gestureState
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            resetTouch(ev)
            // Picks the displayed page whose drawn horizontal extent, from x to x + scaleX *
            // width, contains the touch. It falls back to displayedPage and swallows the event if
            // there is none.
            val page = displayedPages.firstOrNull { ev.x >= it.webView.x && ev.x < it.webView.scaleX * it.webView.width + it.webView.x }
                ?: displayedPage ?: return true
            page.stopScroll()
            val x = ev.x.toDouble()
            val w = width.toDouble()
            val rtl = host.isRtl()
            // Taps near the left or right edge turn pages instead of reaching the page.
            val zone = if (x.isFinite() && w > 0.0 && x >= 0.0 && x < w) {
                // The zone width is swipeThreshold capped at half the view. With width 1080 and
                // threshold 165, x < 165 gives -1 and x > 915 gives 1; RTL flips the sign.
                val zoneWidth = swipeThreshold.coerceIn(0.0, w / 2)
                val side = when {
                    x < zoneWidth -> -1
                    x > w - zoneWidth -> 1
                    else -> 0
                }
                if (rtl) -side else side
            } else {
                0
            }
            val t = ReaderPageState(++touchId, page, ev.x, ev.y, zone)
            activeTouch = t
            if (usesSpreadZoom) {
                scaleDetector.onTouchEvent(ev)
            }
            gs.downX = ev.x.toDouble()
            gs.downY = ev.y.toDouble()
            gs.inEdgeZone = zone != 0
            gs.nativeLocked = false
            // In BUFFER mode, events wait in t.buffer until the gesture is classified, and only
            // then may they be replayed to the page.
            gs.mode = GestureMode.BUFFER
            t.buffer.add(MotionEvent.obtain(ev))
            // Edge taps bypass the gesture detector and pendingTouches; on ACTION_UP they are
            // queued and hit tested as taps.
            if (zone == 0) {
                touches[ev.downTime] = t
                detector.onTouchEvent(ev)
            }
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
            return true
        }
        val t = activeTouch
        if (t != null) {
            val page = t.page
            val direction = t.direction
            val id = t.id
            val wv = page.webView
            val downX = t.downX
            // After a second finger has cancelled a swipe, every event is swallowed until the
            // gesture ends.
            if (t.cancelled) {
                if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                    activeTouch = null
                    return true
                }
            } else {
                val threshold = swipeThreshold
                // The spread pan path starts on a second pointer, or on a move past the slop while
                // zoomed above 1.01 with no active selection. It is never entered once the touch
                // is swiping.
                if (usesSpreadZoom) {
                    val action = ev.actionMasked
                    val downY = t.downY
                    val slop = touchSlop.toFloat()
                    val moved = abs(ev.x - downX) > slop || abs(ev.y - downY) > slop
                    val panStarts = action == MotionEvent.ACTION_MOVE && currentZoom.scale > 1.01 && moved &&
                        host.navigator.activeSelection == null
                    val panning = t.panning
                    if ((panning || action == MotionEvent.ACTION_POINTER_DOWN || panStarts) && !t.swiping) {
                        // On first entry it stops long press and tap detection, cancels events
                        // already forwarded to the page, drops the buffer and reports "begin".
                        if (!panning) {
                            t.panning = true
                            removeCallbacks(longPress)
                            cancelBufferedTouch(t)
                            if (t.forwarded) {
                                val cancel = MotionEvent.obtain(ev)
                                cancel.action = MotionEvent.ACTION_CANCEL
                                dispatchToPage(page, cancel)
                                cancel.recycle()
                            }
                            recycleBuffer(t)
                            val origin = FixedPoint(downX.toDouble(), downY.toDouble())
                            renderStart = id
                            lastOrigin = origin
                            host.reportZoom("begin", id, origin)
                        }
                        if (ev.pointerCount > 1) {
                            t.multiTouch = true
                        }
                        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                            // On POINTER_UP the lifting pointer is left out. Pointers at 100 and
                            // 300 plus a third one lifting give a centre x of 200.
                            val pointers = (0 until ev.pointerCount).filter {
                                !(action == MotionEvent.ACTION_POINTER_UP && it == ev.actionIndex)
                            }
                            val centerX = pointers.map { ev.getX(it).toDouble() }.average()
                            val centerY = pointers.map { ev.getY(it).toDouble() }.average()
                            pinchCenter = FixedPoint(centerX, centerY)
                        }
                        GestureSupport.forward(ev, com.stripe.android.ui.core.elements.c_2(13, this))
                        if (action != MotionEvent.ACTION_UP) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                // A single-finger pan moves by the delta since the previous event;
                                // multi-touch moves skip panning.
                                if (!t.multiTouch) {
                                    val dx = (ev.x - t.lastX).toDouble()
                                    val panned = ViewportTransform.pan(
                                        currentZoom,
                                        dx,
                                        (ev.y - t.lastY).toDouble(),
                                        viewport,
                                        viewport,
                                        host.maxScale(),
                                    )
                                    // A 40 px leftward drag of which the clamp lets the spread
                                    // move only 10 px adds -30 to panDistance.
                                    val total = t.panDistance
                                    // Movement the zoomed spread could not absorb counts towards a page turn.
                                    t.panDistance = dx - (panned.x - currentZoom.x) + total
                                    applyZoomState(panned)
                                }
                                // lastX and lastY are updated during multi-touch as well, so the
                                // next single-finger delta does not jump.
                                t.lastX = ev.x
                                t.lastY = ev.y
                                return true
                            }
                            if (action != MotionEvent.ACTION_CANCEL) {
                                if (action != MotionEvent.ACTION_POINTER_UP) {
                                    return true
                                }
                                // When pointer 0 lifts, tracking continues from index 1, and
                                // otherwise from index 0, so the next move's delta stays small.
                                val remaining = if (ev.actionIndex == 0) 1 else 0
                                t.lastX = ev.getX(remaining)
                                t.lastY = ev.getY(remaining)
                                return true
                            }
                        }
                        // On UP or CANCEL it re-applies the clamped zoom, reports "end" or
                        // "cancel" and clears the gesture state.
                        applyZoomState(currentZoom)
                        host.reportZoom(
                            if (action == MotionEvent.ACTION_UP) "end" else "cancel",
                            id,
                            FixedPoint(ev.x.toDouble(), ev.y.toDouble()),
                        )
                        activeTouch = null
                        gs.reset()
                        // A single-finger pan whose unabsorbed movement reaches the threshold
                        // turns the page. Negative panDistance, a leftward drag, goes forward,
                        // reversed in RTL.
                        if (action == MotionEvent.ACTION_UP && !t.multiTouch && abs(t.panDistance) >= threshold) {
                            turnPage((if (t.panDistance < 0.0) 1 else -1) * (if (host.isRtl()) -1 else 1), true)
                        }
                        loadPendingSpread()
                        return true
                    }
                }
                // Path for single pages, and for spreads that have not entered panning.
                val action = ev.actionMasked
                if (action == MotionEvent.ACTION_UP) {
                    removeCallbacks(longPress)
                    gs.reset()
                    lastTouchTime = ev.eventTime
                    AppLog.debug(
                        "FixedPaging",
                        "[FixedPaging] event=input id=$id source=${page.index} direction=$direction x=$downX uptime=${ev.eventTime}",
                    )
                    activeTouch = null
                    // Pages are reset before the turn so the drag offsets are cleared. Ending left
                    // of the down point turns forward (reversed in RTL), but only after a drag of
                    // at least the threshold.
                    if (t.swiping) {
                        val turn = (if (ev.x < downX) 1 else -1) * (if (host.isRtl()) -1 else 1)
                        lastTranslationX = wv.translationX
                        resetPages()
                        if (abs(ev.x - downX) >= threshold) {
                            turnPage(turn, true)
                        }
                    } else if (t.forwarded) {
                        dispatchToPage(page, ev)
                    } else if (direction != 0) {
                        deferTouch(t)
                        dispatchTapToPage(t)
                    } else {
                        // A centre tap is queued unless the detector already saw a double tap. Its
                        // UP still goes to the detector, and a double-tapped touch's entry is
                        // removed afterwards.
                        if (!t.doubleTapped) {
                            deferTouch(t)
                        }
                        detector.onTouchEvent(ev)
                        if (t.doubleTapped) {
                            touches.remove(ev.downTime)
                        }
                    }
                    recycleBuffer(t)
                    loadPendingSpread()
                    return true
                }
                if (action != MotionEvent.ACTION_MOVE) {
                    if (action == MotionEvent.ACTION_CANCEL) {
                        resetTouch(ev)
                        resetPages()
                        loadPendingSpread()
                        return true
                    }
                    // A second finger hands the gesture to the page's native handling, unless the
                    // touch is already swiping, in which case the whole gesture is cancelled.
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        removeCallbacks(longPress)
                        cancelBufferedTouch(t)
                        gs.nativeLocked = true
                        val mode = gs.mode
                        val next = if (mode != GestureMode.SWIPE && mode != GestureMode.CANCEL) {
                            GestureMode.NATIVE
                        } else {
                            GestureMode.CANCEL
                        }
                        gs.mode = next
                        if (next == GestureMode.CANCEL) {
                            t.cancelled = true
                            resetPages()
                            recycleBuffer(t)
                            return true
                        }
                        // Forwards the buffered events; the pointer-down itself is forwarded
                        // further below.
                        flushBuffer(t)
                    }
                } else {
                    val moveX = ev.x - downX
                    val sign = if (moveX < 0f) -1 else if (moveX == 0f) 0 else 1
                    val scrollDirection = if (sign < 0) 1 else -1
                    // A swipe is allowed only with no selection, and only when the page is not
                    // zoomed in with room to scroll in the drag's direction. A leftward drag
                    // checks scrolling right (1).
                    val canSwipe = !(
                        host.navigator.activeSelection != null ||
                            page.currentScale() > 1.01 && wv.canScrollHorizontally(scrollDirection)
                        )
                    val x = ev.x.toDouble()
                    val y = ev.y.toDouble()
                    var mode = gs.mode
                    // Classification stops once the mode is SWIPE or CANCEL, or once native is
                    // locked. With slop 24 and threshold 165, dx 100 and dy 10 give unlocked
                    // NATIVE; a later dx of 200 can still become SWIPE.
                    if (mode != GestureMode.SWIPE && mode != GestureMode.CANCEL && !gs.nativeLocked) {
                        val absX = abs(x - gs.downX)
                        val absY = abs(y - gs.downY)
                        val slop = gs.touchSlop
                        mode = if (absY > slop && absY >= absX) {
                            gs.nativeLocked = true
                            GestureMode.NATIVE
                        } else if (absX > gs.swipeThreshold && absX > absY && canSwipe) {
                            GestureMode.SWIPE
                        } else if (absX <= slop && absY <= slop) {
                            gs.mode
                        } else {
                            GestureMode.NATIVE
                        }
                        gs.mode = mode
                    }
                    when (mode) {
                        GestureMode.BUFFER -> {
                            t.buffer.add(MotionEvent.obtain(ev))
                            return true
                        }
                        // On the first swipe move, detection is cancelled and the page receives a
                        // CANCEL if it had events. If the neighbouring spread is loaded, it is
                        // placed beside the current one; with width 1000 and a drag of -300, the
                        // next spread sits at 700 and the current one at -300.
                        GestureMode.SWIPE -> {
                            if (!t.swiping) {
                                cancelBufferedTouch(t)
                                if (t.forwarded) {
                                    val cancel = MotionEvent.obtain(ev)
                                    cancel.action = MotionEvent.ACTION_CANCEL
                                    dispatchToPage(page, cancel)
                                    cancel.recycle()
                                }
                                recycleBuffer(t)
                                t.swiping = true
                            }
                            removeCallbacks(longPress)
                            resetPages()
                            val step = (if (sign < 0) 1 else -1) * (if (host.isRtl()) -1 else 1)
                            val target = indexAfterOffset(displayedIndex, step)
                            if (target >= 0 && target < pages.size && isSpreadLoaded(target)) {
                                val offset = moveX.coerceIn(-width.toFloat(), width.toFloat())
                                val w = width
                                translatePages((if (sign >= 0) -w else w) + offset, target)
                                translatePages(offset, displayedIndex)
                            }
                            return true
                        }
                        GestureMode.CANCEL -> return true
                        else -> {
                            cancelBufferedTouch(t)
                            flushBuffer(t)
                        }
                    }
                }
                if (t.forwarded) {
                    dispatchToPage(page, ev)
                    return true
                }
            }
        }
        return true
    }

    /**
     * Removes the touch's pendingTouches entries, then sends the detector a CANCEL built from the
     * first buffered event so it stops tracking taps. It does nothing further if the buffer is
     * empty.
     */
    private fun cancelBufferedTouch(t: ReaderPageState) {
        pendingTouches.entries.removeAll(com.stripe.android.ui.core.elements.c_2(14, t))
        val first = t.buffer.firstOrNull() ?: return
        val cancel = MotionEvent.obtain(first)
        cancel.action = MotionEvent.ACTION_CANCEL
        gestureDetector.onTouchEvent(cancel)
        cancel.recycle()
    }

    /**
     * Cancels long press and detection for any previous gesture and sends a CANCEL to the page if
     * it was forwarding without swiping. The buffered events are then recycled.
     */
    private fun resetTouch(ev: MotionEvent) {
        removeCallbacks(longPressTask)
        val t = activeTouch
        if (t != null) {
            cancelBufferedTouch(t)
            if (t.forwarded && !t.swiping) {
                val cancel = MotionEvent.obtain(ev)
                cancel.action = MotionEvent.ACTION_CANCEL
                dispatchToPage(t.page, cancel)
                cancel.recycle()
            }
            recycleBuffer(t)
        }
        activeTouch = null
    }

    /**
     * Changing epoch stops it matching tokens given to earlier after-draw actions. Animations are
     * cancelled, the displayed spread moves to x 0, every other page is parked one view width to
     * the right, and the displayed pages are raised.
     */
    private fun resetPages() {
        epoch++
        transitioning = false
        settling = false
        for (v in pageViews.values) {
            v.webView.animate().withEndAction(null).cancel()
            v.stopScroll()
            v.webView.translationX = if (spreadState.pagesOf(displayedIndex).contains(v.index)) 0f else width.toFloat()
        }
        for (v in displayedPages) {
            v.webView.bringToFront()
        }
        if (usesSpreadZoom) layoutPages()
    }

    /**
     * Repeated calls do nothing. The channel is closed and the scope cancelled before the pages
     * are removed; the keys are copied first because removePage changes the map.
     */
    fun destroy() {
        if (!destroyed) {
            destroyed = true
            context.applicationContext.unregisterComponentCallbacks(this)
            removeCallbacks(hideHintTask)
            removeCallbacks(longPressTask)
            val t = activeTouch
            if (t != null) {
                recycleBuffer(t)
            }
            activeTouch = null
            pendingTouches.clear()
            pendingInputs.entries.clear()
            eventChannel.close()
            scope.cancel()
            resetPages()
            for (i in pageViews.keys.toList()) {
                removePage(i)
            }
        }
    }

    /**
     * Stale targets are ignored. Every page is moved off-screen and the target spread to x 0, then
     * the commit runs after a drawn frame with a fresh epoch token, the last touch time and the
     * page host.
     */
    fun onSpreadReady(target: SpreadTarget, v: FixedPageHost) {
        if (pendingSpread != target) return
        transitioning = true
        val token = ++epoch
        val touchTime = lastTouchTime
        for (x in pageViews.values) {
            x.webView.translationX = width.toFloat()
        }
        translatePages(0f, target.index)
        runAfterDraw(SpreadCommitAction(this, token, target, touchTime, v))
    }

    /**
     * pendingCount is raised before each send and lowered again if the channel refuses the action,
     * which happens once it is closed.
     */
    fun runDeferredActions(actions: List<suspend () -> Unit>) {
        for (action in actions) {
            pendingCount++
            if (eventChannel.trySend(action).isFailure) {
                pendingCount--
            }
        }
    }

    /**
     * Marks the touch as forwarded and replays its buffered events to the page in their original
     * order.
     */
    private fun flushBuffer(t: ReaderPageState) {
        removeCallbacks(longPressTask)
        t.forwarded = true
        for (e in t.buffer) {
            dispatchToPage(t.page, e)
        }
        recycleBuffer(t)
    }

    /**
     * delta counts spreads from targetIndex. index works out to the first page of the resulting
     * spread, pages.size past the end or -1 before the start. Moving past the end sets reachedEnd
     * unless the end was already reported. With no spread, endReached is posted at most once, and
     * only with no fallback target and the last page on screen. Returns whether a spread was
     * shown.
     */
    fun turnPage(delta: Int, animated: Boolean): Boolean {
        val e = spreadState
        val current = e.targetIndex
        val count = e.pageCount
        val next = indexAfterOffset(current, delta)
        val base = e.targetIndex
        val step = next - base
        val index = base.toLong() + step
        var spread: SpreadTarget? = null
        if (0L <= index && index < count) {
            val target = e.targetFor(index.toInt())
            if (target != null) {
                val pending = e.pendingTarget
                if (pending != null) {
                    val pendingIndex = pending.index
                    val to = e.targetIndex
                    val from = e.displayedIndex
                    // Drop a pending target that lies outside the range being moved through.
                    val outside = if (to > from) {
                        // Moving from 4 to 8 keeps pending targets at 5 to 8; moving back from 8
                        // to 4 keeps 4 to 7.
                        from + 1 > pendingIndex || pendingIndex > to
                    } else {
                        to > pendingIndex || pendingIndex >= from
                    }
                    if (outside) {
                        e.pendingTarget = null
                    }
                }
                spread = target
            }
        } else if (step > 0 && !e.endNotified) {
            e.reachedEnd = true
        }
        if (spread == null) {
            if (e.reachedEnd && e.fallbackTarget == null && lastVisibleIndex == count - 1) {
                e.reachedEnd = false
                e.endNotified = true
                host.navigator.endReached.post(Unit)
            }
            return false
        }
        showSpread(spread, animated)
        return true
    }

    /**
     * pos is the page's slot in its spread, mirrored in RTL. Paired pages are laid out at width *
     * baseScale and then scaled by 1 / baseScale. With width 1000, baseScale 1.5 and two pages,
     * the right page is 750 px wide with leftMargin 500 and is drawn 500 px wide.
     */
    private fun layoutPage(v: FixedPageHost) {
        val index = v.index
        val wv = v.webView
        val range = spreadState.pagesOf(index)
        val pos = if (host.isRtl()) range.lastIndex - range.indexOf(index) else range.indexOf(index)
        val u = if (range.size > 1) baseScale else 1.0
        val scaledWidth = (width * u).roundToInt()
        val left = scaledWidth * pos / range.size
        val right = (pos + 1) * scaledWidth / range.size
        val h = if (u == 1.0) LayoutParams.MATCH_PARENT else (height * u).roundToInt()
        val params = LayoutParams(right - left, h)
        params.leftMargin = width * pos / range.size
        wv.layoutParams = params
        wv.pivotX = 0f
        wv.pivotY = 0f
        val inv = (1.0 / u).toFloat()
        wv.scaleX = inv
        wv.scaleY = inv
        val c = range.size
        // A page that moves between a single spread and a pair has its zoom reset.
        if ((v.spreadSize > 1) != (c > 1)) {
            v.resetZoom(DrmLambdas(13))
        }
        v.spreadPosition = pos
        v.spreadSize = c
        // Native web view zoom is enabled only for single-page spreads; pairs are zoomed by this
        // view.
        wv.settings.setSupportZoom(c == 1)
        wv.settings.builtInZoomControls = c == 1
    }

    /**
     * Size changes are handled in onSizeChanged instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onLowMemory() {
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
    }

    /**
     * Zero sizes are ignored. baseScale = min(max, min(max(1, max/2), 1.5)), so a maxScale of 4
     * gives 1.5, 2.4 gives 1.2 and 0.8 gives 0.8.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            currentZoom = ZoomState()
            val maxScale = host.maxScale()
            baseScale = min(maxScale, min(max(1.0, maxScale / 2), 1.5))
            renderStart = 0L
            for (v in pageViews.values) {
                v.webView.scaleX = 1f
                v.webView.scaleY = 1f
                v.webView.translationY = 0f
            }
            val dens = density.toDouble()
            val heightDp = h / dens
            val rtl = host.isRtl()
            // Landscape viewports pair facing pages; portrait shows one page per spread.
            val spreads: List<List<Int>> = if (heightDp > 0.0 && w / dens > heightDp) {
                // A page is paired with the next one only when both conditions hold: neither is
                // standalone, and page 0 does not have side 0. In addition the current page's side
                // must not be -outerSide and the next page's side must not be outerSide. Any other
                // page forms a single spread.
                val outerSide = if (rtl) 1 else -1
                buildList {
                    var index = 0
                    while (index < pages.size) {
                        val hint = pages[index]
                        val nextIndex = index + 1
                        val next = pages.getOrNull(nextIndex)
                        val standalone = hint.standalone
                        val side = hint.side
                        if (next != null && !standalone && (index != 0 || side != 0) && !next.standalone &&
                            side != -outerSide && next.side != outerSide
                        ) {
                            add(listOf(index, nextIndex))
                            index += 2
                            continue
                        }
                        add(listOf(index))
                        index = nextIndex
                    }
                }
            } else {
                pages.indices.map { listOf(it) }
            }
            val cursor = spreadState
            // Only a changed grouping is logged and checked. require throws if the spreads miss or
            // repeat a page index; spreadOfPage is then rebuilt and ready is cleared.
            if (spreads != cursor.spreads) {
                val rtlNow = host.isRtl()
                val pageTotal = pages.size
                val groupCount = spreads.size
                val paired = spreads.count { it.size > 1 }
                val hints = pages.take(16).joinToString("", transform = DownloadLambdas(6))
                AppLog.debug(
                    "FixedPaging",
                    "[FixedPaging] event=spreads w=$w h=$h rtl=$rtlNow pages=$pageTotal groups=$groupCount paired=$paired hints=$hints",
                )
                resetPages()
                val covered = spreads.flatten().sorted()
                val count = cursor.pageCount
                require(covered == (0 until count).toList()) {
                    "\u5206\u7ec4\u5fc5\u987b\u6070\u597d\u8986\u76d6 0 until $count"
                }
                cursor.spreads = spreads
                spreads.forEachIndexed { spreadIndex, group ->
                    for (pageIndex in group) {
                        cursor.spreadOfPage[pageIndex] = spreadIndex
                    }
                }
                ready = false
            }
            // Hosts are refreshed and laid out, all pages are parked off-screen, the displayed
            // spread is moved to x 0, and the new viewport is applied.
            refreshPages()
            for (v in pageViews.values) {
                layoutPage(v)
            }
            for (v in pageViews.values) {
                v.webView.translationX = width.toFloat()
            }
            translatePages(0f, displayedIndex)
            for (v in pageViews.values) {
                v.applyViewport()
            }
            if (!ready) {
                loadingBar.visibility = VISIBLE
                removeCallbacks(hideHintTask)
                postDelayed(hideHintTask, 5000L)
            }
        }
    }

    /**
     * From TRIM_MEMORY_RUNNING_LOW upward, neighbour preloading stops and the refresh drops
     * neighbouring pages.
     */
    override fun onTrimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            allowNeighborPreload = false
            refreshPages()
        }
    }

    /**
     * Returns early when the pending spread is already the cursor's pending target. Otherwise it
     * resets zoom, through applyZoomState for a spread or resetZoom for single pages, then resets
     * pages and restarts the 5 s task.
     */
    private fun showSpread(target: SpreadTarget, animated: Boolean) {
        val current = pendingSpread
        if (current != null && spreadState.pendingTarget == current) return
        if (usesSpreadZoom) {
            applyZoomState(ZoomState())
        } else {
            for (v in displayedPages) {
                v.resetZoom(DrmLambdas(13))
            }
        }
        resetPages()
        pendingSpread = target
        this.animated = animated
        errorView.visibility = GONE
        removeCallbacks(hideHintTask)
        postDelayed(hideHintTask, 5000L)
        loadPendingSpread()
    }

    /**
     * Queues the tap at most once per touch; check throws IllegalStateException if the id is
     * already queued.
     */
    private fun deferTouch(t: ReaderPageState) {
        if (t.tapQueued) return
        t.tapQueued = true
        val timerKey = t.id
        val action = TapAction(t, this, null, 5)
        val entries = pendingInputs.entries
        check(!entries.containsKey(timerKey))
        entries[timerKey] = PendingInput(action)
    }

    /**
     * Reacts only when the page belongs to the pending spread, or to the target spread if none is
     * pending. Once ready with nothing pending it shows the error and posts pageLoadFailed;
     * otherwise it runs hideHintTask at once.
     */
    fun onPageFailed(v: FixedPageHost) {
        val index = v.index
        val t = pendingSpread
        val e = spreadState
        if (e.pagesOf(t?.index ?: e.targetIndex).contains(index)) {
            if (pendingSpread == null && ready) {
                errorIndex = index
                errorView.visibility = VISIBLE
                host.navigator.pageLoadFailed.post(Unit)
                return
            }
            val task = hideHintTask
            removeCallbacks(task)
            task.run()
        }
    }

    /**
     * The identity check ignores renders from hosts that have since been replaced. Before ready, a
     * first-frame action is scheduled once, when the displayed spread is complete; the
     * transitioning flag prevents a second one.
     */
    fun onPageRendered(v: FixedPageHost) {
        val index = v.index
        if (!destroyed && pageViews[index] === v) {
            if (usesSpreadZoom && displayedPages.contains(v)) {
                val start = renderStart
                if (start != 0L) {
                    host.reportZoom("rendered", start, lastOrigin)
                }
            }
            if (!ready) {
                val e = spreadState
                if (e.pagesOf(displayedIndex).contains(index) &&
                    (e.pagesOf(displayedIndex).size == 1 || isSpreadLoaded(displayedIndex))
                ) {
                    if (transitioning) return
                    transitioning = true
                    val token = ++epoch
                    runAfterDraw(FirstFrameAction(this, token, 0))
                }
            }
            loadPendingSpread()
        }
    }

    /**
     * With spreads [[0],[1,2],[3,4]], base 1 and offset 1 gives 3. Offset 2 gives pages.size (5),
     * and base 0 with offset -1 gives -1.
     */
    private fun indexAfterOffset(base: Int, offset: Int): Int {
        val spreads = spreadState
        val range = spreads.spreads.getOrNull(spreads.spreadOfPage[base] + offset)
        if (range != null) return range.first()
        if (offset > 0) return pages.size
        return -1
    }

    /**
     * Does nothing for an index without a host. Otherwise it detaches the web view from the
     * navigator's registries and bindings before the host is destroyed.
     */
    private fun removePage(index: Int) {
        val v = pageViews.remove(index) ?: return
        val wv = v.webView
        wv.animate().cancel()
        val navigator = host.navigator
        navigator.webViewRegistry.unregister(wv)
        navigator.loadedIndices.remove(v.index)
        navigator.webViewHrefs.remove(wv)
        navigator.webViewBindings.remove(wv)?.dispose()
        wv.removeJavascriptInterface("wdFixedScript")
        v.destroy()
    }

    /**
     * When the navigator skips taps, whatever pendingInputs.drain returns for this touch goes to
     * runDeferredActions. With an active selection, a fixed HitResult is reported without hit
     * testing; otherwise the hit test runs in the navigator's scope.
     */
    private fun dispatchTapToPage(t: ReaderPageState) {
        if (destroyed) return
        if (host.navigator.shouldSkipTap()) {
            runDeferredActions(pendingInputs.drain(t.id, true))
            loadPendingSpread()
            return
        }
        val v = t.page
        val point = pageCoordsOf(t)
        val onResult = com.stripe.android.ui.core.elements.q_2(22, t, this)
        val navigator = host.navigator
        val wv = v.webView
        if (navigator.activeSelection != null) {
            onResult.invoke(HitResult(1, 1, null))
            return
        }
        val origin = v.iframeOrigin
        val s = v.contentScale
        // A point of (200, 300) with scroll (0, 100), contentScale 2 and iframe origin (10, 20)
        // becomes (90, 180).
        val totalX = wv.scrollX.toDouble()
        val totalY = wv.scrollY.toDouble()
        // Convert the view point into coordinates inside the page's iframe.
        val contentPoint = FixedPoint((point.x + totalX) / s - origin.x, (point.y + totalY) / s - origin.y)
        navigator.scope.launch {
            onResult.invoke(navigator.hitTest(v, contentPoint))
        }
    }

    /**
     * Only pages of the target's spread that have hosts are moved and raised.
     */
    private fun translatePages(x: Float, target: Int) {
        val spreadPages = ArrayList<FixedPageHost>()
        for (i in spreadState.pagesOf(target)) {
            pageViews[i]?.let { spreadPages.add(it) }
        }
        for (v in spreadPages) {
            v.webView.translationX = x
            v.webView.bringToFront()
        }
    }

    /**
     * True only when every page of the spread has a host that has rendered.
     */
    private fun isSpreadLoaded(target: Int): Boolean =
        spreadState.pagesOf(target).all { i ->
            val v = pageViews[i]
            v != null && v.renderState.rendered
        }

    /**
     * Uses the same guards as loadPendingSpread, and also needs a non-zero size. It wants the
     * displayed spread, its neighbours when preloading is allowed, and the pending or target
     * spread. Other hosts are removed and missing ones created.
     */
    private fun refreshPages() {
        if (!destroyed && width > 0 && height > 0 && !transitioning && !settling && activeTouch == null &&
            pendingInputs.entries.size <= 0 && pendingCount <= 0
        ) {
            val allow = allowNeighborPreload
            val e = spreadState
            val spreadOfPage = e.spreadOfPage
            val wanted = buildSet {
                addAll(e.pagesOf(e.displayedIndex))
                if (allow) {
                    e.spreads.getOrNull(spreadOfPage[e.displayedIndex] - 1)?.let { addAll(it) }
                    e.spreads.getOrNull(spreadOfPage[e.displayedIndex] + 1)?.let { addAll(it) }
                }
                addAll(e.pagesOf(e.pendingTarget?.index ?: e.targetIndex))
            }
            val views = pageViews
            for (i in views.keys.filter { it !in wanted }.toList()) {
                removePage(i)
            }
            val pendingIndex = e.pendingTarget?.index ?: e.targetIndex
            for (index in (wanted + listOf(pendingIndex, displayedIndex)).distinct()) {
                if (!views.containsKey(index)) {
                    val view = FixedPageHost(context, index, readerState, host::maxScale, this, resourceClient)
                    views[index] = view
                    val navigator = host.navigator
                    val wv = view.webView
                    navigator.webViewHrefs[wv] = view.href
                    navigator.loadedIndices.add(index)
                    navigator.attachWebView(wv)
                    val indexProvider = PageIndexProvider(index, 0)
                    val callback = navigator.selectionCallback
                    wv.customSelectionActionModeCallback =
                        if (callback == null) null else SelectionActionModeCallback(indexProvider, navigator, callback)
                    // New web views are inserted at child index 0, behind the others; displayed
                    // pages, the bar and the error view are raised afterwards.
                    addView(wv, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                    layoutPage(view)
                    // Pages outside the displayed spread are parked one view width to the right.
                    wv.translationX = if (e.pagesOf(displayedIndex).contains(index)) 0f else width.toFloat()
                }
            }
            for (v in displayedPages) {
                v.webView.bringToFront()
            }
            loadingBar.bringToFront()
            errorView.bringToFront()
        }
    }
}
