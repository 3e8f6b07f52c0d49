/*
 * Hosts fixed-layout book pages shown in WebViews, either through a pager in paged mode or a lazy
 * list in continuous scroll, and converts positions between page space and host space. Per-WebView
 * registries (script callbacks, hrefs, offsets) are filled as views are registered and emptied by
 * releaseWebView or close. Viewport changes go through setViewport, which writes the Compose state
 * and the StateFlow together. A scroll-zoom gesture runs beginScroll and then endScroll or
 * cancelGesture, and endScroll computes a scroll anchor so the lazy list keeps the item under the
 * focus in place. Scripts run in WebViews through the registered callbacks with timeouts, and
 * close tears everything down once, guarded by an atomic flag.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.view.ActionMode
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView
import com.pelnetec.talnenia.drm.DefaultCallbacks
import com.pelnetec.talnenia.tools.download.ReleaseFilter
import com.pelnetec.talnenia.ui.read.PanGestureListener
import com.pelnetec.talnenia.ui.read.ScaleGestureListener
import effects.PageSyncTask
import fixedlayout.FitResult
import app.reader5.FixedPoint
import app.reader5.FixedRect
import fixedlayout.PageSize
import fixedlayout.PageTarget
import fixedlayout.ScaleLimits
import fixedlayout.ScrollAnchor
import fixedlayout.ViewMode
import fixedlayout.Viewport
import fixedlayout.ViewportSize
import gestures.GestureJobs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loading.ContentLoadTask
import v9.Logger2 as AppLog
import ordering.PagePriorityComparator
import selection.SelectionAnchor
import org.greenrobot.eventbus.EventBus
import tracing.ZoomMeta
import webview.WebViewFactory
import webview.WebViewReadinessTask
import zoom.ReaderUtils
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

class FixedPageHost(
    val context: Context,
    val stateHolder: a8.m,
    val readerState: dz.s,
    val spine: List<i00.s>,
    val locator: i00.y_2,
    val resolver: (String) -> PageSize?,
    coroutineScope: CoroutineScope,
    val actionModeCallback: ActionMode.Callback,
    protectContent: Boolean,
    val bookId: String,
) {
    /**
     * Tried first by cancelSuspended, ahead of every other candidate index.
     */
    var preferredIndex: Int? = null
    /**
     * When set, currentHrefValue uses it instead of currentPageIndex.
     */
    var selectedIndex: Int? = null
    /**
     * Uptime deadline in milliseconds, written by suppressScroll.
     */
    var scrollSuppressUntil: Long = 0L
    var touchStartX: Float = 0f
    var touchStartY: Float = 0f
    var touchLastX: Float = 0f
    var touchLastY: Float = 0f
    var touchMoved: Boolean = false
    var touchTracker: TouchTracker? = null
    var touchConsumed: Boolean = false
    /**
     * Fallback source of WebViews in collectActiveWebViews when there is no pager; its composition
     * is disposed in close.
     */
    var composeView: ComposeView? = null
    /**
     * When non-null, collectActiveWebViews, navigateToLocator, skipPages, toHostOffset, toHostRect
     * and selectionViewport take their pager path instead of the offset-map or lazy-list path.
     */
    var pager: FixedPagerView? = null
    /**
     * Incremented by each beginScroll; it becomes part of the scroll event id, so the begin,
     * cancel and end events of one gesture share an id.
     */
    var gestureSequence: Long = 0L
    var gestureStartTime: Long = 0L
    var pageListener: Function<*>? = null
    var layoutPending: Boolean = false
    /**
     * Its window location feeds selectionViewport and its size feeds beginScroll; close removes
     * its layout listener before dropping it.
     */
    var container: FixedPageContainer? = null
    /**
     * Null before a mode is set and after close; currentPageIndex then falls back to the locator's
     * index.
     */
    var viewMode: ViewMode? = null
    /**
     * Read only on continuous-scroll paths, for the zoom anchor and for navigation.
     */
    var lazyListState: LazyListState? = null
    var gestureActive: Boolean = false

    val webViewServer: FixedWebViewServer

    /**
     * Builds the WebView server from parts of readerState.a; the error page is built only when the
     * lookup succeeds and the path parses as a relative URI, otherwise it is null.
     */
    init {
        val application = context.applicationContext as Application
        val server = readerState.a
        val errorPage: q00.m? = if (bc.a_2.b("readium/navigator/web/internals/error.xhtml")) {
            val uri = Uri.parse("readium/navigator/web/internals/error.xhtml")
            try {
                require(uri.isRelative)
                q00.m(uri)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        // The list of three regex path patterns and the other arguments are handed straight to the
        // server factory.
        webViewServer = FixedWebViewServer(
            kz.a_2(
                application,
                server.d as v00.f_2,
                server.e as LinkedHashMap<*, *>,
                server.b as q00.a_2,
                errorPage!!,
                com.stripe.android.paymentsheet.ui.b_2(2, protectContent),
                listOf("wd/.*", "fonts/.*", "readium/.*"),
                com.stripe.android.ui.core.elements.m(21, 0.toByte()),
            )
        )
    }

    /**
     * A SupervisorJob parented to the caller's job, so cancelling it in close stops this host's
     * coroutines without cancelling the caller, and one failing child does not cancel its
     * siblings.
     */
    val job: Job = SupervisorJob(coroutineScope.coroutineContext[Job])
    val scope: CoroutineScope = CoroutineScope(coroutineScope.coroutineContext + job)
    /**
     * Set once by close; script and readiness paths check it and return early afterwards.
     */
    val closedFlag = AtomicBoolean(false)
    /**
     * Random per host instance; it prefixes scroll event ids.
     */
    val sessionId: String = UUID.randomUUID().toString()
    var pendingAction: Function0<*> = DefaultCallbacks(15)
    val gestureJobs = GestureJobs(9)
    val events = FixedPageEvents()
    /**
     * viewportState serves Compose readers and viewportFlow serves flow collectors; setViewport
     * writes both so they hold the same value.
     */
    val viewportState: MutableState<Viewport> = mutableStateOf(Viewport())
    val viewportFlow = MutableStateFlow(Viewport())
    val viewport: StateFlow<Viewport> = viewportFlow.asStateFlow()
    /**
     * One extra buffer slot lets a non-suspending emit succeed while a collector is still handling
     * the previous tap.
     */
    val tapEventsFlow = MutableSharedFlow<Any>(extraBufferCapacity = 1)
    val tapEvents: SharedFlow<Any> = tapEventsFlow.asSharedFlow()
    /**
     * Eight buffer slots absorb bursts of scroll events before emitters must suspend.
     */
    val scrollEventsFlow = MutableSharedFlow<Any>(extraBufferCapacity = 8)
    val scrollEvents: SharedFlow<Any> = scrollEventsFlow.asSharedFlow()
    /**
     * No buffer, so each emit suspends until every subscriber has received the selection event.
     */
    val selectionEventsFlow = MutableSharedFlow<Any>(0)
    val selectionEvents: SharedFlow<Any> = selectionEventsFlow.asSharedFlow()
    /**
     * Set by beginScroll, cleared by cancelGesture and by close, and cleared by endScroll only
     * when the viewport did not change.
     */
    val activeZoom: MutableState<ZoomState?> = mutableStateOf(null)
    val pendingSet = LinkedHashSet<Int>()
    /**
     * Page index to page origin in pixels; toHostOffset and toHostRect divide it by density.
     */
    val offsetMap = SnapshotStateMap<Int, FixedPoint>()
    /**
     * Per-item top value added into the endScroll anchor math, taken as 0 when missing.
     */
    val itemOffsets = LinkedHashMap<Int, Int>()
    val pageBounds = SnapshotStateMap<Int, Any>()
    /**
     * Page href used by beginScroll to fit the page into the container.
     */
    var currentHref: String = locator.a.toString()
    /**
     * Starts at the locator's spine index, or 0 when the locator is not in the spine.
     */
    val currentIndexFlow = MutableStateFlow(indexOf(locator.a) ?: 0)
    /**
     * Holds strong references to its WebView keys, so entries stay until releaseWebView or close
     * removes them.
     */
    val webViewMap = LinkedHashMap<WebView, WebViewCallbacks>()
    /**
     * Weak keys, so an entry disappears once its WebView is garbage collected; hrefOf then returns
     * null.
     */
    val webViewHrefs = WeakHashMap<WebView, String>()
    /**
     * Base scale per page index; zoomScaleOf divides the current viewport scale by it.
     */
    val zoomScales = LinkedHashMap<Int, Double>()
    val webViewOffsets = WeakHashMap<WebView, FixedPoint>()
    val webViewTasks = WebViewTaskQueue()
    /**
     * Source of increasing tokens for readiness tasks in awaitWebViewHref.
     */
    val taskCounter = AtomicLong()
    /**
     * Viewport and focus captured at the start of a gesture; endScroll uses the focus y for its
     * anchor.
     */
    var gestureStartViewport = Viewport()
    var gestureStartFocus = FixedPoint(0.0, 0.0)
    var gestureFocus = FixedPoint(0.0, 0.0)
    /**
     * Clamped to at least 1.0, so a reported 0.75 becomes 1.0 and dividing a pixel value by it
     * never enlarges the value.
     */
    val density: Float = context.resources.displayMetrics.density.let { if (it < 1.0f) 1.0f else it }
    val touchSlop: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    val selectionAnchor = SelectionAnchor(29)
    /**
     * Total device memory in bytes, or 0 when the lookup throws.
     */
    val totalMemory: Long = runCatching {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        info.totalMem
    }.getOrDefault(0L)
    var maxZoom: Double = 3.0
    val webViewPool = WebViewPool(0)
    val layoutListener = HostLayoutListener(0, this)
    /**
     * Both detectors call back into this host through their listener objects.
     */
    val scaleDetector = ScaleGestureDetector(context, ScaleGestureListener(2, this))
    val panDetector = PanGestureDetector(context, PanGestureListener(2, this))
    var pageItems: List<Any> = emptyList()
    var pageAction: Function0<*> = DefaultCallbacks(16)

    companion object {
        @JvmField
        val defaultGestureFrame = ZoomGestureFrame(5)

        @JvmStatic
        fun isLenovoWorkaround(): Boolean {
            val manufacturer = Build.MANUFACTURER
            val sdk = Build.VERSION.SDK_INT
            return manufacturer.trim().equals("lenovo", ignoreCase = true) && sdk == 33
        }

        @JvmStatic
        fun collectWebViews(view: View): ArrayList<WebView> {
            val result = ArrayList<WebView>()
            val queue = ArrayDeque<View>()
            queue.addLast(view)

            while (queue.isNotEmpty()) {
                val current = queue.removeFirst()
                when (current) {
                    is WebView -> result.add(current)
                    is ViewGroup -> repeat(current.childCount) { index ->
                        queue.addLast(current.getChildAt(index))
                    }
                }
            }
            return result
        }
    }

    // Waits until the document, its images and fonts are ready inside the web view.
    suspend fun awaitImagesReady(view: WebView, settleFailedImages: Boolean): Boolean {
        // Returns false for an unregistered view. The script resolves true once the load event,
        // every image decode and font loading have finished, and any other result (null, a
        // rejection, or the 5000 ms timeout) gives false.
        val callbacks = webViewMap[view]
        val result: String? = if (callbacks == null) {
            null
        } else {
            // An image with no natural width counts as failed; with settleFailedImages true,
            // failures are counted into a window variable instead of rejecting, while with false
            // one failed image rejects Promise.all.
            callbacks.evaluate(
                "(function(settleFailedImages){\n    var loaded = document.readyState === 'complete' ? Promise.resolve() : new Promise(function(resolve){window.addEventListener('load',resolve,{once:true});});\n    return loaded.then(function(){\n        var failedImages = 0;\n        var images = Array.prototype.map.call(document.images,function(img){\n            var decoded = !img.naturalWidth ? Promise.reject('image unavailable') : (img.decode ? img.decode() : Promise.resolve());\n            return settleFailedImages ? decoded.catch(function(){failedImages++;}) : decoded;\n        });\n        if(document.fonts)images.push(document.fonts.ready);\n        return Promise.all(images).then(function(){window.wdFixedFailedImages=failedImages;return true;});\n    });\n})(" +
                    settleFailedImages + ")",
                5000L,
            )
        }
        return result == "true"
    }

    suspend fun awaitWebViewHref(view: WebView): Boolean {
        // Each early exit returns false: the device layout check (which passes at once on other
        // devices), then the closed flag; only then is a token taken and the readiness task queued
        // for this view.
        if (!checkLenovoLayout(view)) return false
        if (closedFlag.get()) return false
        val token = taskCounter.incrementAndGet()
        return webViewTasks.run(view, false, WebViewReadinessTask(view, token, this, 2))
    }

    /**
     * Fetches the resource, then routes it to one listener callback: spine membership wins, then
     * the URL's type decides relative versus absolute; a URL matching none of these is fetched but
     * delivered nowhere.
     */
    suspend fun loadResource(url: q00.s, href: String, listener: FixedContentListener) {
        val state = readerState
        val resource: bz.n_2 = state.h.v(url, href)
        val spineItems = (state.a.c as dz.l).a
        val normalized = url.v()
        val index = spineItems.indexOfFirst { it.a == normalized }
        if (index != -1) {
            listener.onSpineResource(url, resource)
        } else if (url is q00.m) {
            listener.onRelativeResource(url, resource)
        } else if (url is q00.a_2) {
            listener.onAbsoluteResource(url, resource)
        }
    }

    /**
     * Pending tasks for the view are cancelled first so none run against a destroyed view, and the
     * view is detached from its parent before destroy, as WebView requires.
     */
    fun releaseWebView(view: WebView) {
        webViewTasks.cancel(view)
        webViewHrefs.remove(view)
        webViewOffsets.remove(view)
        webViewMap.remove(view)?.dispose()
        view.removeJavascriptInterface("wdFixedScript")
        view.setOnTouchListener(null)
        view.stopLoading()
        (view.parent as? ViewGroup)?.removeView(view)
        view.destroy()
    }

    /**
     * Adding the view twice has no effect; the interface name must match the one removed in
     * releaseWebView.
     */
    fun registerWebView(view: WebView) {
        if (webViewMap[view] == null) {
            val callbacks = WebViewCallbacks(WebViewScriptAction(view, 0), WebViewScriptAction(view, 1))
            view.addJavascriptInterface(callbacks, "wdFixedScript")
            webViewMap[view] = callbacks
        }
    }

    @Composable
    fun SyncEffects(listener: Function<*>) {
        val currentIndex = currentIndexFlow.collectAsState().value
        LaunchedEffect(
            readerState,
            listener,
            viewMode,
            currentIndex,
            block = PageSyncTask(this, listener, null, 24),
        )
    }

    /**
     * Linear scan of the spine by href; gives -1 when nothing matches, including for a view with
     * no recorded href.
     */
    fun indexOfWebView(view: WebView): Int {
        var index = 0
        for (item in spine) {
            if (item.a.a.toString() == hrefOf(view)) return index
            index++
        }
        return -1
    }

    /**
     * Zoom relative to the page's base, e.g. viewport scale 2.0 over base 1.0 gives 2.0; null when
     * no base is recorded, and callers treat that as unmappable.
     */
    fun zoomScaleOf(index: Int): Double? {
        val base = zoomScales[index] ?: return null
        spine.getOrNull(index)?.a?.a?.toString()
        return viewportFlow.value.scale / base
    }

    /**
     * Off the affected device it returns true without touching the view; on it, a closed host or
     * any result other than "true" gives false.
     */
    suspend fun checkLenovoLayout(view: WebView): Boolean {
        if (!isLenovoWorkaround()) return true
        val result: String? = if (closedFlag.get()) {
            null
        } else {
            webViewTasks.run(view, null, LenovoLayoutCheck(view, this, 1))
        }
        return result == "true"
    }

    /**
     * Acts only in continuous scroll, posting one event per active WebView; the index is -1 when
     * that view's href is not in the spine.
     */
    fun dispatchScrollEvent(phase: String, value: Viewport, result: ScrollEndResult?) {
        if (viewMode == ViewMode.CONTINUOUS_SCROLL) {
            val meta = ZoomMeta(sessionId + ":scroll:" + gestureSequence, bookId, "CONTINUOUS_SCROLL", "scroll_zoom", gestureSequence)
            for (view in collectActiveWebViews()) {
                val href = hrefOf(view)
                val index = spine.indexOfFirst { it.a.a.toString() == href }
                EventBus.post(
                    "reader.fixed.spread",
                    meta,
                    ScrollDispatch(phase, index, view, this, value, result),
                )
            }
        }
    }

    /**
     * With a pager, the slot holding this WebView supplies offset and scale, and the translation
     * is the WebView's window position minus the target's.
     */
    fun selectionViewport(target: View, webView: WebView): SelectionViewport? {
        val page = pager
        if (page != null) {
            val slot = page.pageViews.values.firstOrNull { it.webView === webView }
            if (slot != null) {
                val webLocation = IntArray(2)
                val targetLocation = IntArray(2)
                webView.getLocationInWindow(webLocation)
                target.getLocationInWindow(targetLocation)
                val scroll = FixedPoint(webView.scrollX.toDouble(), webView.scrollY.toDouble())
                return SelectionMath.toViewport(
                    slot.offset,
                    slot.scale,
                    webView.scaleX.toDouble(),
                    FixedPoint((webLocation[0] - targetLocation[0]).toDouble(), (webLocation[1] - targetLocation[1]).toDouble()),
                    scroll,
                )
            }
        }

        // Without a pager, the href, page offset, WebView offset, zoom and container must all
        // exist, else null. For example, page offset (100, 40), container at (0, 200) and target
        // at (0, 150) give a translation of (100, 90).
        val href = hrefOf(webView) ?: return null
        val index = spine.indexOfFirst { it.a.a.toString() == href }
        val pageOffset = offsetMap[index] ?: return null
        val webOffset = webViewOffsets[webView] ?: return null
        val zoom = zoomScaleOf(index) ?: return null
        val host = container ?: return null
        val hostLocation = IntArray(2)
        val targetLocation = IntArray(2)
        host.getLocationInWindow(hostLocation)
        target.getLocationInWindow(targetLocation)
        EventBus.post(
            "reader.selection.viewport",
            ZoomMeta(mode = viewMode.toString(), scene = "fixed_selection"),
            SelectionViewportTrace(webView, index, webOffset, zoom, pageOffset, hostLocation, targetLocation),
        )
        return SelectionMath.toViewport(
            webOffset,
            webView.scale.toDouble(),
            zoom,
            FixedPoint(pageOffset.x + hostLocation[0] - targetLocation[0], pageOffset.y + hostLocation[1] - targetLocation[1]),
            FixedPoint(webView.scrollX.toDouble(), webView.scrollY.toDouble()),
        )
    }

    fun setViewport(value: Viewport) {
        viewportState.value = value
        viewportFlow.value = value
    }

    /**
     * E.g. at uptime 10000 ms the suppression lasts until 10350 ms.
     */
    fun suppressScroll() {
        scrollSuppressUntil = SystemClock.uptimeMillis() + 350L
    }

    // Maps an offset inside a page to the host's coordinate space.
    fun toHostOffset(offset: Offset, index: Int): Offset {
        // Pager path: the view's pixel position divided by density plus the scaled offset, e.g.
        // view.x 300 px, density 2, scaleX 1.5 and offset.x 10 give 150 + 15 = 165.
        val slot = pager?.getDisplayedPages()?.firstOrNull { it.index == index }
        if (slot != null) {
            val view: View = slot.webView
            val x = view.x / density + view.scaleX * offset.x
            val y = view.y / density + view.scaleY * offset.y
            return Offset(x, y)
        }

        // Fallback: with no zoom base the offset is returned unchanged, and with no page offset
        // the point also stays unscaled. E.g. offset.x 10, zoom 2, page offset.x 200 px and
        // density 2 give 20 + 100 = 120.
        var point = FixedPoint(offset.x.toDouble(), offset.y.toDouble())
        val pageOffset = offsetMap[index]
        val hostDensity = density.toDouble()
        val scale = zoomScaleOf(index) ?: return offset
        val origin = if (pageOffset != null && !(hostDensity <= 0.0)) {
            FixedPoint(pageOffset.x / hostDensity, pageOffset.y / hostDensity)
        } else {
            null
        }
        if (origin != null) {
            point = FixedPoint(offset.x * scale + origin.x, offset.y * scale + origin.y)
        }
        return Offset(point.x.toFloat(), point.y.toFloat())
    }

    fun toHostRect(rect: Rect, index: Int): Rect {
        // With a pager the two corners go through toHostOffset; otherwise each edge gets the same
        // scale-and-origin math as the fallback in toHostOffset.
        val slot = pager?.getDisplayedPages()?.firstOrNull { it.index == index }
        if (slot != null) {
            val topLeft = toHostOffset(Offset(rect.left, rect.top), index)
            val bottomRight = toHostOffset(Offset(rect.right, rect.bottom), index)
            return Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y)
        }

        var bounds = FixedRect(rect.left.toDouble(), rect.top.toDouble(), rect.right.toDouble(), rect.bottom.toDouble())
        val pageOffset = offsetMap[index]
        val hostDensity = density.toDouble()
        val scale = zoomScaleOf(index) ?: return rect
        val origin = if (pageOffset != null && !(hostDensity <= 0.0)) {
            FixedPoint(pageOffset.x / hostDensity, pageOffset.y / hostDensity)
        } else {
            null
        }
        if (origin != null) {
            bounds = FixedRect(
                rect.left * scale + origin.x,
                rect.top * scale + origin.y,
                rect.right * scale + origin.x,
                rect.bottom * scale + origin.y,
            )
        }
        return Rect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat())
    }

    /**
     * Writes the decorations into the navigation state when one exists, then has each pager page
     * refresh; without a pager only the state write happens.
     */
    fun applyPageDecorations(decorations: ow.e_2) {
        val state = readerState.a()
        if (state != null) {
            (state.c.c as MutableState<ow.e_2>).value = decorations
        }
        pager?.pageViews?.values?.forEach { it.refreshDecorations() }
    }

    suspend fun captureSnapshot(
        target: SnapshotTarget,
        timeoutMillis: Long,
        onStart: Function0<*>,
        renderPage: Function2<*, *, *>,
        onFinish: Function0<*>,
    ): Any? {
        // The snapshot task finds WebViews and waits for their readiness through this host's own
        // methods, using the given timeout.
        val task = FixedSnapshotTask()
        task.timeoutMillis = timeoutMillis
        task.collectWebViews = ::collectActiveWebViews
        task.awaitWebView = ::awaitWebViewHref
        task.renderPage = renderPage
        task.settle = SnapshotSettle(1, 0, null)
        return task.run(target, onStart, onFinish)
    }

    /**
     * Aspect-fits the page into the size, e.g. page 600x800 in 1080x1920 gives scale min(1.8, 2.4)
     * = 1.8 and 1080x1440. The size comes back unchanged when the href is null, the page size is
     * unknown, a dimension is infinite, NaN or not positive, or the size has no area. The
     * centering offsets are computed but not returned.
     */
    fun computeFittedSize(href: String?, size: ViewportSize): ViewportSize {
        if (href != null) {
            val pageSize = resolver(href)
            if (pageSize != null) {
                val pageWidth = pageSize.width
                val pageHeight = pageSize.height
                val height = size.height
                val width = size.width
                val fit = if (abs(pageWidth) <= Double.MAX_VALUE && abs(pageHeight) <= Double.MAX_VALUE &&
                    pageWidth > 0.0 && pageHeight > 0.0 && size.hasArea()
                ) {
                    val scale = min(width / pageWidth, height / pageHeight)
                    val fittedWidth = pageWidth * scale
                    val fittedHeight = pageHeight * scale
                    FitResult(scale, (width - fittedWidth) / 2.0, (height - fittedHeight) / 2.0, fittedWidth, fittedHeight)
                } else {
                    null
                }
                if (fit != null) {
                    return ViewportSize(fit.width, fit.height)
                }
            }
        }
        return size
    }

    fun beginScroll(x: Float, y: Float) {
        // The sequence is incremented before the begin event so that event already carries this
        // gesture's id; the zoom state starts with the same start and target viewport, and a
        // missing container gives a 0 by 0 size.
        val value = viewportFlow.value
        gestureStartViewport = value
        gestureStartFocus = FixedPoint(x.toDouble(), y.toDouble())
        gestureFocus = gestureStartFocus
        gestureSequence += 1L
        dispatchScrollEvent("begin", value, null)
        val host = container
        val size = ViewportSize(
            host?.width?.toDouble() ?: 0.0,
            host?.height?.toDouble() ?: 0.0,
        )
        activeZoom.value = ZoomState(
            value,
            value,
            ReaderUtils.fitContentToState(value, value, size, computeFittedSize(currentHref, size)),
        )
    }

    fun cancelGesture() {
        // A cancel event goes out only if a gesture was in progress, but the jobs, the active flag
        // and the zoom state are reset every time.
        if (activeZoom.value != null) {
            dispatchScrollEvent("cancel", viewportFlow.value, null)
        }
        gestureJobs.reset()
        gestureActive = false
        activeZoom.value = null
    }

    fun collectActiveWebViews(): List<WebView> {
        // Pager pages when there is a pager, otherwise a walk of the compose view, otherwise an
        // empty list.
        val page = pager
        if (page != null) {
            return page.pageViews.values.map { it.webView }
        }
        val view = composeView
        val list = if (view != null) collectWebViews(view) else null
        return list ?: emptyList()
    }

    fun endScroll() {
        // Does nothing when no gesture is active; mappedY is the focus y after the gesture's
        // transform.
        val zoom = activeZoom.value ?: return
        val target = zoom.targetViewport
        val focusY = gestureStartFocus.y
        val startY = focusY.toFloat()
        val transform = zoom.transform
        val mappedY = (focusY * transform.scale + transform.translateY).toFloat()
        gestureJobs.reset()
        gestureActive = false
        val startScale = zoom.startViewport.scale
        val unchanged = target == viewportState.value
        val changed = !unchanged
        val targetScale = target.scale

        // Keeps the item under the gesture focus in place after the zoom changes.
        var anchor: ScrollAnchor? = null
        if (viewMode == ViewMode.CONTINUOUS_SCROLL) {
            val state = lazyListState
            if (state != null) {
                val layoutInfo = state.layoutInfo
                val viewportStart = layoutInfo.viewportStartOffset
                val position = viewportStart + startY
                val visibleItems = layoutInfo.visibleItemsInfo
                // Picks the last visible item starting at or above the focus, or the last visible
                // item when the focus lies above all of them.
                val item = visibleItems.lastOrNull { it.offset <= position } ?: visibleItems.lastOrNull()
                if (item != null) {
                    val index = item.index
                    val itemOffset = item.offset
                    val itemTop = itemOffsets[index] ?: 0
                    val fromScale = ScaleLimits.clamp(startScale, 3.0)
                    val toScale = ScaleLimits.clamp(targetScale, 3.0)
                    // If the clamp leaves the scales unchanged, then with viewportStart 0, focus y
                    // 500, item offset 200, item top 0, scales 1 to 2 and mappedY 500 the offset
                    // is 2 x 300 - 500 = 100.
                    val offset = (toScale / fromScale * (viewportStart.toDouble() + startY - itemOffset - itemTop) +
                        itemTop - mappedY - viewportStart).roundToInt()
                    anchor = ScrollAnchor(index, offset)
                }
            }
        }

        // The viewport is committed before the scroll request. `unchanged` compares against the
        // viewport from before this call, and when the viewport changed activeZoom stays set.
        setViewport(target)
        if (unchanged) {
            activeZoom.value = null
        }
        val result = if (anchor == null) {
            ScrollEndResult(null, changed)
        } else {
            lazyListState?.requestScrollToItem(anchor.index, anchor.offset)
            ScrollEndResult(anchor, changed)
        }
        // The end event carries the anchor, or null outside continuous scroll or without a visible
        // item, together with the changed flag.
        dispatchScrollEvent("end", target, result)
    }

    fun currentPageIndex(): Int {
        // Each mode has its own source: the locator with no mode, the pager or the reader state in
        // paged mode, and the index flow in continuous scroll.
        return when (viewMode) {
            null -> indexOf(locator.a) ?: 0
            ViewMode.PAGED -> pager?.getDisplayedIndex() ?: readerState.e.value.currentPage
            ViewMode.CONTINUOUS_SCROLL -> currentIndexFlow.value
        }
    }

    suspend fun cancelSuspended(): bz.s? {
        // Candidate order is preferredIndex first, even if it is not a key, then the remaining
        // keys sorted by PagePriorityComparator without repeating it; the first index that
        // resolves wins, else null.
        val candidates = buildList {
            preferredIndex?.let { add(it) }
            val remaining = ArrayList<Int>()
            for (key in readerState.b().a.keys) {
                if (!contains(key)) remaining.add(key)
            }
            for (index in remaining.sortedWith(PagePriorityComparator(3, this@FixedPageHost))) {
                add(index)
            }
        }
        for (index in candidates) {
            val page = resolvePage(index)
            if (page != null) return page
        }
        return null
    }

    suspend fun resolvePage(index: Int): bz.s? {
        val state = readerState
        // Null when the entry is missing or of another type, when loading on the main dispatcher
        // gives null, or when the item at the index is absent; the loaded rectangle is mapped to
        // host space.
        val content = state.b().a[index] as? mz.k_2 ?: return null
        val loaded: mz.q0_2? = withContext(Dispatchers.Main, ContentLoadTask(content, null, 20))
        if (loaded != null) {
            val item = (state.d.e as State<fz.c_2>).value.b.getOrNull(index) as? fz.h_2
            if (item != null) {
                val link = item.a
                val href = loaded.a
                return bz.s(
                    href,
                    toHostRect(loaded.d, index),
                    dz.t_2(link.b, link.c ?: b10.a_2.w0, href, bz.y_2(href, loaded.b, loaded.c)),
                )
            }
        }
        return null
    }

    fun close() {
        // compareAndSet makes only the first call proceed. cancelGesture runs while viewMode is
        // still set, so a continuous-scroll cancel event can still go out.
        if (!closedFlag.compareAndSet(false, true)) return
        pager?.release()
        pager = null
        pageListener = null
        pendingAction = DefaultCallbacks(15)
        cancelGesture()
        job.cancel()
        val compose = composeView
        container?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        if (compose != null) {
            // WebViews are gathered into the pool before the composition is disposed, and the pool
            // releases them through releaseWebView; the log records what releaseAll returns.
            webViewPool.retain(collectWebViews(compose))
            compose.disposeComposition()
        }
        AppLog.info(
            "FixedPageHost",
            "[READER] \u56fa\u5b9a\u7248\u5f0f\u5bbf\u4e3b\u91ca\u653e webViews=" +
                webViewPool.releaseAll(::releaseWebView, ReleaseFilter(7)),
        )
        composeView = null
        container?.removeAllViews()
        container = null
        lazyListState = null
        pageItems = emptyList()
        pageAction = DefaultCallbacks(14)
        viewMode = null
        preferredIndex = null
        readerState.b().a.clear()
        selectedIndex = null
        // Disposes callbacks for any views the pool did not release before the maps are cleared.
        webViewMap.values.forEach { it.dispose() }
        webViewMap.clear()
        webViewHrefs.clear()
        webViewOffsets.clear()
        zoomScales.clear()
        pendingSet.clear()
        offsetMap.clear()
        itemOffsets.clear()
        pageBounds.clear()
        selectionAnchor.start = null
        selectionAnchor.end = null
        activeZoom.value = null
        setViewport(Viewport())
    }

    fun showPage(index: Int) {
        // Builds navigation state only when none exists; otherwise it does nothing.
        val state = readerState
        if (state.a() == null) {
            val pageSpec = buildPageSpec(index)
            val config = state.d
            state.navigationDelegate = md.i_2(state.e, config.e as State<*>, config.d as State<*>, pageSpec)
            state.c.value = dz.n_2(state.navigationDelegate, config, state.g, state.b())
            (state.navigationDelegate.b as MutableState<dz.h_2>).value = pageSpec
        }
    }

    suspend fun runScriptOnWebView(href: String?, script: String): String? {
        // A 1000 ms evaluation timeout. A null href matches the first active view with no recorded
        // href.
        if (closedFlag.get()) return null

        val webView = collectActiveWebViews().firstOrNull { hrefOf(it) == href } ?: return null
        val callbacks = webViewMap[webView] ?: return null
        return callbacks.evaluate(script, 1000L)
    }

    fun buildPageSpec(index: Int): dz.h_2 {
        val state = readerState
        // The index must lie within the spine. Progression is index / (n - 1), e.g. index 2 of 5
        // gives 0.5, and 0.0 for a single item; the position is 1-based.
        val item = (state.a.c as dz.l).a[index]

        val progression = if ((state.a.c as dz.l).a.size <= 1) {
            0.0
        } else {
            index.toDouble() / ((state.a.c as dz.l).a.size - 1)
        }

        val position = (index + 1).takeIf { it >= 1 }?.let { bz.q_2(it) }!!
        val progress = progression.takeIf { 0.0 <= it && it <= 1.0 }?.let { bz.r(it) }!!
        return dz.h_2(item.a, position, progress, item.b)
    }

    @Composable
    fun FixedWebView(page: bz.o_2, listener: FixedContentListener, callbacks: FixedPageCallbacks) {
        // The factory creates and sets up the WebView for this page, and onRelease hands it to the
        // releaser.
        AndroidView(
            factory = WebViewFactory(this, page, listener, callbacks, 13),
            modifier = Modifier.fillMaxSize(),
            onRelease = WebViewReleaser(this, 0),
        )
    }

    @Composable
    fun Content(page: bz.o_2, listener: FixedContentListener, callbacks: FixedPageCallbacks) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            FixedWebView(page, listener, callbacks)
        }
    }

    fun currentHrefValue(): String? {
        val index = selectedIndex ?: currentPageIndex()
        return spine.getOrNull(index)?.a?.a?.toString()
    }

    fun navigateToLocator(locator: i00.y_2, animated: Boolean): Boolean {
        // Any gesture is cancelled first; a locator outside the spine gives false.
        cancelGesture()
        val index = indexOf(locator.a) ?: return false

        val page = pager
        if (page != null) {
            // With a pager, the current page returns true without moving; otherwise the pending
            // target is cleared and the drag offset reset before goTo.
            val navigator = page.navigator
            if (index == navigator.currentIndex) return true
            var target: PageTarget? = null
            val candidate = navigator.targetFor(index)
            if (candidate != null) {
                navigator.pendingTarget = null
                target = candidate
            }
            if (target == null) return false
            page.dragOffset = 0f
            page.goTo(target, animated)
            return true
        }

        when (viewMode) {
            null, ViewMode.PAGED -> Unit
            ViewMode.CONTINUOUS_SCROLL -> {
                val state = lazyListState
                if (state != null) {
                    // Returns true as soon as the scroll task is launched, before the scroll
                    // completes.
                    scope.launch(block = ScrollToPageTask(animated, this, index, state, null))
                    return true
                }
            }
        }
        return false
    }

    fun skipPages(delta: Int): Boolean {
        // A pager handles the skip itself; otherwise the current index comes from the navigation
        // spec in paged mode or from currentPageIndex in continuous scroll.
        val page = pager
        if (page != null) {
            return page.skip(delta, false)
        }

        val current: Int? = when (viewMode) {
            null -> null
            ViewMode.PAGED -> {
                val navigation = readerState.a()
                val spec = if (navigation != null) (navigation.d.b as MutableState<*>).value as dz.h_2? else null
                val href = spec?.a
                if (href != null) indexOf(href) else null
            }
            ViewMode.CONTINUOUS_SCROLL -> currentPageIndex()
        }
        if (current != null) {
            // The target must stay in the spine, e.g. current 4 with delta -5 gives -1 and returns
            // false; otherwise it navigates without animation.
            val target = (current + delta).takeIf { it >= 0 && it < spine.size }
            if (target != null) {
                val item = spine[target]
                return navigateToLocator(i00.y_2(item.e(), item.b ?: b10.a_2.w0), false)
            }
        }
        return false
    }

    fun hrefOf(view: WebView): String? = webViewHrefs[view]

    fun indexOf(href: q00.s): Int? {
        // Compares the values v() returns and takes the first match, giving null rather than -1
        // when there is none.
        val index = spine.indexOfFirst { it.e().v() == href.v() }
        return if (index >= 0) index else null
    }
}
