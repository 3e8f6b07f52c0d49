/*
 * Covers the content area with bitmap snapshots of its visible WebViews and reports each step to
 * callback as a ReaderForegroundFrameReport. A pass starts with scheduleFrame, which posts
 * captureWebViews on the next animation frame. That walk feeds each visible WebView to
 * scheduleCapture, which waits for readiness through the ReaderActionCallback when JavaScript is
 * on before a CaptureJob runs; captureView copies window pixels and showSnapshot adds the overlay
 * ImageView. Every callback holds the controller weakly and drops its result unless the position
 * token still matches state and generation is unchanged, and cancelPending bumps generation and
 * removes all listeners, frames and registrations. fail and close both remove overlays, but fail
 * does so only for an armed, current position.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * 为内容区中的 WebView 捕获快照，并把快照以 ImageView 叠加在内容区之上。
 */
internal class WebViewSnapshotController(
    private val window: Window,
    private val content: FrameLayout,
    private val webViewProvider: () -> ReaderActionCallback?,
    private val dismissAction: () -> Unit,
    private val callback: ReaderEventHandler2,
) : AutoCloseable {
    /**
     * Position bookkeeping consulted by every callback: tokens are checked with matchesPosition,
     * and armed gates whether fail does anything.
     */
    private val state = PendingScrollTarget()
    /** The content area, for PreDrawVisibilityListener's visibility check. */
    @JvmField val contentView: FrameLayout = content
    /**
     * Holds the most recently added overlay; snapshotViews keeps every overlay so that teardown
     * can remove them all.
     */
    private var snapshotView: ImageView? = null
    private val snapshotViews = mutableListOf<ImageView>()
    private var preDrawListener: android.view.ViewTreeObserver.OnPreDrawListener? = null
    /**
     * Bumped by each cancelPending; callbacks compare the value they captured against it to
     * discard results from a superseded pass.
     */
    var generation = 0L
    private var pendingFrame: Runnable? = null
    /**
     * Runnables posted to a WebView, which cancelPending removes from that view's queue.
     */
    private val pendingRunnables = mutableMapOf<WebView, Runnable>()
    /**
     * Detach listeners added in captureWebViews, kept so that cancelPending can remove them from
     * the same views.
     */
    private val attachListeners = mutableMapOf<WebView, View.OnAttachStateChangeListener>()
    /**
     * Unregister functions returned by ReaderActionCallback.register; cancelPending runs and
     * clears them, and a finished capture removes its own entry.
     */
    internal val cancellers = mutableListOf<() -> Unit>()
    /**
     * Cleanup that close runs once and then drops.
     */
    private var pendingCleanup: BitmapCacheEntry? = null

    private val awaiter: (View, Runnable) -> () -> Unit =
        FrameCommitCallbacks::register
    /**
     * Stored as an untyped four-argument function; captureView casts it to (Window, Rect, Bitmap,
     * result callback) before calling it.
     */
    private val cancelHandler: Function4<*, *, *, *, *> =
        PixelCopyReference.pixelCopyRef

    override fun close() {
        // Advances targetPosition and disarms before teardown; fail returns early once armed is
        // false.
        state.targetPosition += 1L
        state.pending = false
        state.armed = false
        removePreDrawListener()
        cancelPending()
        // The field is nulled before the cleanup runs, so a reentrant close cannot run it twice.
        pendingCleanup?.let {
            pendingCleanup = null
            it.factory()
        }
        // Each overlay is detached from whatever parent it has, and its bitmap drawable is
        // released.
        snapshotViews.forEach {
            (it.parent as? ViewGroup)?.removeView(it)
            it.setImageDrawable(null)
        }
        snapshotViews.clear()
        snapshotView = null
    }

    /**
     * Performs a full teardown through close, then sends one report labelled with reason that
     * carries the content size.
     */
    fun resetWithReason(reason: String) {
        close()
        postEvent(
            controller = this,
            label = reason,
            width = content.width,
            height = content.height,
        )
    }

    private fun captureWhenReady(
        view: WebView,
        flag: Boolean?,
        token: Long,
        onReady: ((Any?) -> Unit) -> Unit,
        onCancel: (Any?) -> Unit,
    ) {
        // A weak reference, so a pending readiness callback does not keep the controller alive.
        val controllerRef = WeakReference(this)
        // Set when the result callback runs; it is checked after register to see whether that
        // callback already ran synchronously.
        var canceled = false
        var unregister: (() -> Unit)? = null
        // 结果回调：标记已完成并撤销登记，代次仍有效时转交结果
        val record: (Any?) -> Unit = { result ->
            canceled = true
            val controller = controllerRef.get()
            val registration = unregister
            if (controller != null && registration != null) {
                // Drops this registration so cancelPending will not call it after it has
                // completed.
                controller.cancellers.remove(registration)
            }
            if (controller != null && controller.generation == token) {
                // token here is the generation passed by scheduleCapture; a newer generation means
                // the pass was cancelled, so the result is dropped.
                onCancel(result)
            }
        }
        val handler = webViewProvider()
        // With no ReaderActionCallback, the readiness hook is invoked directly with record and
        // nothing is registered.
        if (handler == null) {
            onReady(record)
            return
        }
        val registration = handler.register(view, flag, onReady, record)
        // A callback that fires asynchronously later finds unregister set and removes it; one that
        // fired during register saw null, so it is not added below.
        unregister = registration
        // 回调已同步完成时无需再保留撤销函数
        if (!canceled) {
            cancellers += registration
        }
    }

    private fun postEvent(
        controller: WebViewSnapshotController,
        label: String,
        width: Int,
        height: Int,
        extra: String? = null,
        flag: Boolean? = null,
    ) {
        // flag fills chromeInTransition and extra fills layer; both default to null.
        val event = ReaderForegroundFrameReport(
            width = width,
            height = height,
            chromeInTransition = flag,
            phase = label,
            layer = extra,
        )
        controller.callback(event)
    }

    private fun scheduleCapture(
        view: WebView,
        token: Long,
        generation: Long,
        listener: VisualReadyReporter,
        valid: Boolean,
    ) {
        // Starts only when both the position and the generation are current; otherwise the request
        // is dropped with no report.
        if (state.matchesPosition(token) && this.generation == generation) {
            val controllerRef = WeakReference(this)
            val job = CaptureJob(
                controller = controllerRef,
                token = token,
                generation = generation,
                view = view,
                valid = valid,
                callback = listener,
            )
            // With JavaScript enabled, capture waits for the readiness hook; without a hook,
            // onReady posts done(true) to the view, so the job runs after messages already queued
            // there.
            if (view.settings.javaScriptEnabled) {
                captureWhenReady(
                    view = view,
                    flag = null,
                    token = generation,
                    onReady = { done -> view.post { done(true) } },
                    onCancel = { result ->
                        val controller = controllerRef.get()
                        if (controller != null &&
                            controller.state.matchesPosition(token) &&
                            controller.generation == generation
                        ) {
                            // Any result other than Boolean true reaches the job as false.
                            job.invoke(result == true)
                        }
                    },
                )
            } else {
                // Without JavaScript there is nothing to wait for, so the job runs at once as
                // ready.
                job.invoke(true)
            }
        }
    }

    fun scheduleFrame(
        token: Long,
        generation: Long,
    ) {
        if (state.matchesPosition(token) && this.generation == generation) {
            // cancelPending bumps generation, so the caller's generation is checked only above;
            // the frame rechecks just the position, and captureWebViews reads a fresh generation.
            cancelPending()
            val controllerRef = WeakReference(this)
            val frame = Runnable {
                // If the controller has been collected, the frame does nothing; a changed position
                // is likewise ignored below.
                val controller = controllerRef.get() ?: return@Runnable
                controller.pendingFrame = null
                if (controller.state.matchesPosition(token)) {
                    controller.captureWebViews(token)
                }
            }
            pendingFrame = frame
            // Runs the capture on the next animation frame, and pendingFrame lets cancelPending
            // remove it first.
            content.postOnAnimation(frame)
        }
    }

    fun captureWebViews(
        token: Long,
    ) {
        // Cancels first and reads generation afterwards, so this pass uses the newly bumped value
        // that every callback below compares against.
        cancelPending()
        val generation = this.generation
        val pending = ArrayDeque<View>()
        val webViews = mutableListOf<WebView>()
        pending.addLast(content)

        // 广度优先收集内容区中的所有 WebView
        while (pending.isNotEmpty()) {
            val next = pending.removeFirst()
            // WebView is itself a ViewGroup, so this branch must come first; as a result, a
            // WebView's children are never walked.
            when (next) {
                is WebView -> {
                    webViews += next
                }
                is ViewGroup -> {
                    for (index in 0 until next.childCount) {
                        pending.addLast(next.getChildAt(index))
                    }
                }
            }
        }

        // Only views that are shown and have some visible area on screen are captured; an empty
        // result fails the pass as no_webview.
        val views = webViews.filter {
            it.isShown && it.getGlobalVisibleRect(Rect())
        }
        if (views.isEmpty()) {
            fail(token, "no_webview")
            return
        }

        // One counter, starting at the number of views, shared by every VisualReadyReporter in
        // this pass.
        val pendingCount = Ref.IntRef()
        pendingCount.element = views.size
        val controllerRef = WeakReference(this)
        for (view in views) {
            val detachListener = ViewDetachListener(
                controllerRef,
                token,
                generation,
            )
            // Tracked so that cancelPending can remove the listener from this view.
            attachListeners[view] = detachListener
            view.addOnAttachStateChangeListener(detachListener)

            val listener = VisualReadyReporter(
                controllerRef,
                generation,
                pendingCount,
                token,
            )
            scheduleCapture(view, token, generation, listener, true)
        }
    }

    /**
     * Copies [view]'s visible area from the window (PixelCopy) and shows it over the content; a page
     * that is not ready, a hidden view or a failed copy fails the pass. [callback] hears each
     * finished capture.
     */
    internal fun captureView(view: WebView, token: Long, generation: Long, ready: Boolean, callback: VisualReadyReporter) {
        if (!ready) {
            fail(token, "not_ready")
            return
        }
        val rect = Rect()
        // getGlobalVisibleRect yields root-view (window) coordinates, which the pixel copy and the
        // margin math in showSnapshot both use.
        if (!view.getGlobalVisibleRect(rect) || rect.width() <= 0 || rect.height() <= 0) {
            fail(token, "not_visible")
            return
        }
        // Sized to the visible rect, so the copy is 1:1, and FIT_XY later shows it at the same
        // size.
        val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        @Suppress("UNCHECKED_CAST")
        val copy = cancelHandler as (Window, Rect, Bitmap, (Any?) -> Unit) -> Unit
        val controllerRef = WeakReference(this)
        copy(window, rect, bitmap) { result ->
            val controller = controllerRef.get()
            // A stale result (controller gone, new generation or moved position) still owns the
            // bitmap and recycles it.
            if (controller == null || controller.generation != generation || !controller.state.matchesPosition(token)) {
                bitmap.recycle()
            } else if (result == android.view.PixelCopy.SUCCESS) {
                // On success, the bitmap is handed to the overlay ImageView and is not recycled
                // here.
                controller.showSnapshot(bitmap, rect, DiagnosticLayer.WINDOW_COMPOSITE)
                callback()
            } else {
                bitmap.recycle()
                controller.fail(token, "pixel_copy_failed")
            }
        }
    }

    private fun cancelPending() {
        // Bumping generation first makes every in-flight callback of the old pass discard its
        // result, even one that is already queued.
        generation += 1L
        pendingFrame?.let { content.removeCallbacks(it) }
        pendingFrame = null
        for ((view, listener) in attachListeners) {
            view.removeOnAttachStateChangeListener(listener)
        }
        attachListeners.clear()
        for (cancel in cancellers) {
            cancel()
        }
        cancellers.clear()
        for ((view, runnable) in pendingRunnables) {
            view.removeCallbacks(runnable)
        }
        pendingRunnables.clear()
    }

    /** Reports [stage] of the capture for position [token], only while that position is still current. */
    fun reportStage(token: Long, stage: String) {
        if (state.matchesPosition(token)) {
            postEvent(controller = this, label = stage, width = content.width, height = content.height)
        }
    }

    private fun fail(token: Long, reason: String) {
        // Ignored for a stale position or when not armed, so failures that arrive after close
        // disarms report nothing.
        if (!state.matchesPosition(token) || !state.armed) {
            return
        }
        state.pending = false
        cancelPending()
        // The same overlay teardown as close, but the pre-draw listener and pendingCleanup stay in
        // place.
        snapshotViews.forEach {
            (it.parent as? ViewGroup)?.removeView(it)
            it.setImageDrawable(null)
        }
        snapshotViews.clear()
        snapshotView = null
        postEvent(
            controller = this,
            label = reason,
            width = content.width,
            height = content.height,
        )
    }

    private fun showSnapshot(
        bitmap: Bitmap,
        rect: Rect,
        source: DiagnosticLayer,
    ) {
        // Overlays go into content's parent so they sit beside content; if the parent is not a
        // FrameLayout, nothing is added, but captured is still reported.
        val parent = content.parent as? FrameLayout
        if (parent != null) {
            val parentLocation = IntArray(2)
            parent.getLocationOnScreen(parentLocation)
            val windowLocation = IntArray(2)
            window.decorView.getLocationOnScreen(windowLocation)
            val contentIndex = parent.indexOfChild(content)
            val childCount = parent.childCount
            // CONTENT_DRAW inserts just above content with no extra Z, while WINDOW_COMPOSITE
            // appends after all children with a high translationZ so it draws over its siblings.
            val z = when (source) {
                DiagnosticLayer.CONTENT_DRAW ->
                    ReaderForegroundFramePlacement(
                        0f,
                        contentIndex + 1,
                    )
                DiagnosticLayer.WINDOW_COMPOSITE ->
                    ReaderForegroundFramePlacement(
                        100000f,
                        childCount,
                    )
            }

            val view = ImageView(content.context).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                setImageBitmap(bitmap)
                // The overlay is only a picture, so it is hidden from accessibility and casts no
                // outline shadow.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                outlineProvider = null
                translationZ = z.translationZ
            }
            snapshotView = view
            snapshotViews += view
            // rect is in window coordinates, and adding the window's screen origin then
            // subtracting the parent's gives parent-relative margins: left 40, window at 0 and
            // parent at 24 give a leftMargin of 16.
            val params = FrameLayout.LayoutParams(rect.width(), rect.height()).apply {
                leftMargin = rect.left + windowLocation[0] - parentLocation[0]
                topMargin = rect.top + windowLocation[1] - parentLocation[1]
            }
            parent.addView(view, z.index, params)
        }

        // Reported with the bitmap size and source layer, whether or not an overlay was added.
        postEvent(
            controller = this,
            label = "captured",
            width = bitmap.width,
            height = bitmap.height,
            extra = source.diagnosticLayer,
        )
    }

    fun removePreDrawListener() {
        preDrawListener?.let {
            // removeOnPreDrawListener throws on a dead ViewTreeObserver, so removal is skipped in
            // that case; the field is cleared either way.
            if (content.viewTreeObserver.isAlive) {
                content.viewTreeObserver.removeOnPreDrawListener(it)
            }
        }
        preDrawListener = null
    }
}
