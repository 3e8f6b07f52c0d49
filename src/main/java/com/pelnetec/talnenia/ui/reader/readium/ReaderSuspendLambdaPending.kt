package com.pelnetec.talnenia.ui.reader.readium

import direction.Href
import account.AccountLocks
import account.AccountSession
import android.content.Intent
import badge.BookDetailViewModel
import base.BaseViewModel
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import com.pelnetec.talnenia.ui.store.RecommendBookListActivity
import common.SpeechRequest
import core.GlobalTtsController
import core.ServiceLocator
import db.LatestNotificationQuery
import db.NotificationCursorMapper
import dialog.LoadingDialogs
import events.TriggerLambda
import handler.ApiErrorLambda
import java.util.concurrent.atomic.AtomicInteger
import json.JsonMaps
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.yield
import v9.Logger2 as Logger
import measure.LocationMeasurer
import model.TableContent
import network.ApiClient
import notification.NotificationStores
import pager.PagedNavigator
import paging.PageIndexer
import paging.PageRequest
import request.Requests
import result.SyncResult
import result.SyncType
import slots.LocationRequest
import slots.PageLocation
import slots.PageSlot
import speech.SpeechPlayer
import speech.SpeechTimings
import speechtext.SpeechChunk
import speechtext.SpeechPacer
import speechtext.SpeechSentence
import sync.NotificationSyncer
import ui.toast.ToastUtils as Toasts
import trace.TraceStatus
import tracking.LoadTrigger
import tracking.ProductsTraceLambda
import tracking.SectionTraceLambda
import tracking.StoreAnalytics
import tracking.TraceSpan
import tracking.TrackingUploader
import tts.TtsBook
import android.webkit.WebView
import com.pelnetec.talnenia.tools.download.DownloadLambda

/** Members of ReaderSuspendLambda that nothing in the app calls; moved out unchanged: they need classes that exist nowhere
 * (and obfuscated kotlinx-coroutines / Compose internals). Only kinds 0 (WebViewDisposable) and 5 (ShelfItemViewHolder) are built. */
private class ReaderSuspendLambdaPending {
    // branches of invoke(receiver) when (kind):
        1 -> drainTaskQueue()
        2 -> applyReaderSettings()
        3 -> openTableViewer()
        4 -> updateDetailBadge()
        6 -> loadSectionProducts()
        7 -> switchToChapter()
        8 -> uploadTracking()
        9 -> syncNotifications(receiver)
        10 -> measureLocations()
        11 -> speakFrom()
        12 -> continueAfterPause()
        13 -> speakChunk()
        else -> collectFlow()

    /**
     * This constructor always selects kind 9.
     */
    constructor(index: Int, syncer: NotificationSyncer) : this(9) {
        this.argument = syncer
        this.index = index
    }

    constructor(viewModel: BaseViewModel, expectedBookId: String?, index: Int, bookId: String?, kind: Int) : this(kind) {
        this.owner = viewModel
        this.argument = expectedBookId
        this.index = index
        this.extra = bookId
    }

    private suspend fun drainTaskQueue(): Any {
        val queue = argument as ReaderTaskQueue
        try {
            // The mutex is held only while one task is taken and run. The yield between tasks lets
            // other coroutines in, and the loop stops once runNext returns false.
            while (queue.mutex.withLock { ReaderTaskQueue.runNext(queue) }) {
                yield()
            }
        } catch (e: Throwable) {
            // The cleanup runs under NonCancellable so it still finishes when this coroutine was
            // cancelled, and then the original error is rethrown.
            withContext(NonCancellable, ReaderQueueLambda(queue, null, 6))
            throw e
        }
        return Unit
    }

    private suspend fun applyReaderSettings(): Any {
        val activity = extra as ReadiumReaderActivity
        val navigator = argument as ReaderNavigator
        try {
            // A pending anchor from an earlier call is kept rather than recaptured from a layout
            // that may already have changed.
            if (activity.pendingAnchor == null) {
                activity.pendingAnchor = activity.captureAnchor()
            }
            // The flag stays set for the whole restore and is cleared in finally, even on an early
            // return, error or cancellation.
            activity.isRestoringAnchor = true
            val publication = activity.publication
            navigator.submitPreferences(
                ReaderPreferencesBuilder.build(
                    ReadiumReaderActivity.currentFontSize(),
                    activity.currentTheme(),
                    ReadiumReaderActivity.currentLayout(),
                    if (publication != null) ReadiumReaderActivity.layoutOptionsOf(publication) else null,
                    activity.fontFamily,
                    activity.lineHeight()
                )
            )
            activity.layoutVersion += 1L
            val currentPublication = activity.publication
            if (currentPublication != null) {
                activity.applyHighlights(currentPublication, activity.highlights)
            }
            activity.refreshOverlays()
            // The anchor is used only after the new preferences have been laid out.
            activity.awaitLayout()
            val anchor = activity.pendingAnchor
            if (anchor == null) {
                Logger.debug(
                    "ReadiumReaderActivity",
                    "[READER] \u5b57\u4f53\u5b57\u53f7\u8c03\u8282\u56de\u951a\u8df3\u8fc7 \u951a\u70b9\u6355\u83b7\u5931\u8d25\uff0c\u8d70\u539f\u751f\u6062\u590d"
                )
                activity.restoreNativePosition()
                return Unit
            }
            Logger.debug(
                "ReadiumReaderActivity",
                "[READER] \u5b57\u4f53\u5b57\u53f7\u8c03\u8282\u56de\u951a pathIndex=" + anchor.pathIndex +
                    " offset=" + anchor.offset + " highlightLen=" + anchor.highlightText.length
            )
            activity.restoreAnchor(anchor)
            // Page forward or backward until the anchor is on screen, then fall back to the native restore
            var attempts = 0
            // This loop ends only when locateAnchor returns NONE or null. attempts counts the page
            // turns made so far.
            while (true) {
                activity.awaitLayout()
                when (activity.locateAnchor(anchor.pathIndex, anchor.offset, attempts)) {
                    AnchorMove.GO_FORWARD -> {
                        attempts++
                        navigator.goForward()
                    }
                    AnchorMove.GO_BACKWARD -> {
                        attempts++
                        navigator.goBackward()
                    }
                    AnchorMove.NONE, null -> {
                        activity.restoreNativePosition()
                        break
                    }
                }
            }
            return Unit
        } finally {
            activity.isRestoringAnchor = false
        }
    }

    private suspend fun openTableViewer(): Any {
        val href = extra as Href
        val activity = owner as ReadiumReaderActivity
        val table = withContext(
            Dispatchers.IO,
            TableExtractLambda(argument as i00.j0_2?, href, index, null, 3)
        ) as TableContent?
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (table == null) {
                Logger.warn(
                    "ReadiumReaderActivity",
                    "[READER] \u8868\u683c\u63d0\u53d6\u5931\u8d25 href=$href index=$index"
                )
            } else {
                val html = table.html
                val length = html.length
                Logger.debug(
                    "ReadiumReaderActivity",
                    "[READER] \u8868\u683c\u67e5\u770b\u5668 href=$href index=$index htmlSize=$length"
                )
                // putStringArrayListExtra needs an ArrayList, so the styles are copied into one.
                val headStyles = ArrayList<String>(table.headStyles)
                val resourceId = activity.resourceId
                val intent = Intent(activity, TableViewerActivity::class.java)
                intent.putExtra("tableHtml", html)
                intent.putStringArrayListExtra("headStyles", headStyles)
                intent.putExtra("resourceId", resourceId)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.anim_scale_alpha_in, R.anim.anim_normal)
            }
        }
        return Unit
    }

    private suspend fun updateDetailBadge(): Any {
        val viewModel = owner as BookDetailViewModel
        val status = withContext(Dispatchers.IO, ReadStatusLambda(extra as String?, 4, null)) as ReadStatus?
        if (viewModel.currentBookId != argument as String?) {
            return Unit
        }
        // With no status but an existing cache entry, the badge shown now is kept instead of being
        // reset to the default.
        if (status == null && viewModel.statusCache.hasEntry()) {
            return Unit
        }
        val hidesBadge = viewModel.hidesBadge
        // A negative index means no progress is known.
        val progress = index.takeIf { it >= 0 }
        val statusText = status?.status
        val hasTrial = status?.hasTrial ?: false
        var state = Badges.DEFAULT_STATE
        if (!hidesBadge) {
            // A missing status becomes an empty string, which matches neither "purchased" nor
            // "trial".
            val normalized = statusText?.trim() ?: ""
            val purchased = normalized.equals("purchased", ignoreCase = true)
            val trial = normalized.equals("trial", ignoreCase = true)
            // Only 0 to 100 inclusive is shown. For example, 100 stays and 101 or -1 becomes null.
            val validProgress = if (progress != null && progress >= 0 && progress < 101) progress else null
            // A purchased book without valid progress keeps DEFAULT_STATE. Any other status shows
            // the trial flag when either the text or hasTrial says trial.
            if (purchased) {
                if (validProgress != null) {
                    state = BadgeState(false, validProgress)
                }
            } else {
                state = BadgeState(trial || hasTrial, validProgress)
            }
        }
        viewModel.showBadge(state)
        return Unit
    }

    private suspend fun loadSectionProducts(): Any {
        val page = index
        val spanRef = extra as Ref.ObjectRef<TraceSpan?>
        val activity = owner as RecommendBookListActivity
        // The loading dialog is shown only for the first load.
        if (activity.isFirstLoad) {
            LoadingDialogs.show(activity, null)
            activity.isFirstLoad = false
        }
        val dataSource = (JsonMaps.toMap(activity.section().extraJson)["dataSource"] as String?)
            ?.takeUnless { it.isBlank() }
        // With no usable dataSource, no request is made. The dialog is dismissed, refreshing stops
        // and an error toast is shown.
        if (dataSource == null) {
            LoadingDialogs.dismiss(activity)
            activity.refreshLayout().l()
            Toasts.show(R.string.access_errors)
            return Unit
        }
        val tracker = StoreAnalytics.tracker
        val sectionId = activity.section().id
        val trigger = argument as LoadTrigger
        spanRef.element = tracker.startSpan(
            "store.section_products.started",
            "store.section_products.finished",
            TriggerLambda(11, trigger),
            SectionTraceLambda(page, 0, sectionId)
        )
        val requestParams = JsonMaps.toMap(activity.section().extraJson)["requestParams"] as String?
        val params = JsonMaps.toMap(requestParams)
        // The page is overwritten only when requestParams is non-empty and already has a "page"
        // key. Otherwise the params are sent unchanged.
        if (requestParams != null && requestParams.length != 0 && params.containsKey("page")) {
            params["page"] = page.toString()
        }
        val result = ServiceLocator.apis().storeApi.getSectionProducts(dataSource, params)
        val span = spanRef.element
        val products = result.products
        val size = products?.size ?: 0
        val pageCount = result.pageCount
        // For example, page 2 of 3 gives true and page 3 of 3 gives false.
        val hasMore = result.page < pageCount
        if (span != null) {
            TraceSpan.finish(
                span,
                if (size > 0) TraceStatus.SUCCESS else TraceStatus.EMPTY,
                null,
                ProductsTraceLambda(tracker, size, pageCount, hasMore, 1),
                2
            )
        }
        activity.dataAdapter.addDataList(result.products)
        val layout = activity.refreshLayout()
        layout.t(!result.products.isNullOrEmpty())
        LoadingDialogs.dismiss(activity)
        activity.refreshLayout().l()
        return Unit
    }

    private suspend fun switchToChapter(): Any {
        val paragraph = argument as Int?
        val book = extra as TtsBook
        val controller = owner as GlobalTtsController
        // When the snapshot book fails to load, the failure is reported and no chapter switch
        // happens.
        if (!GlobalTtsController.loadSnapshotBook(controller, book, "switchToChapter")) {
            io.sentry.android.core.AppLog.warn(
                "GlobalTtsOverlay",
                "switchToChapter: \u88c5\u8f7d\u5feb\u7167\u4e66\u7c4d\u5931\u8d25"
            )
            controller.onSwitchFailed(paragraph)
            return Unit
        }
        GlobalTtsController.switchChapter(controller, index, book, paragraph)
        return Unit
    }

    private suspend fun uploadTracking(): Any {
        val uploader = argument as TrackingUploader
        // The mutex keeps uploads from overlapping. The result of uploadOnce is returned as is.
        return (uploader.mutex as Mutex).withLock {
            TrackingUploader.uploadOnce(uploader) as Boolean
        }
    }

    private suspend fun syncNotifications(receiver: Any?): Any {
        val syncer = argument as NotificationSyncer
        val session = receiver as AccountSession
        val store = (syncer.stores as NotificationStores).forUser(session.userId)
        // A disabled type returns a zero-count result without any request.
        if (!store.isEnabled(index)) {
            return SyncResult(SyncType.NotificationMessages, 0)
        }
        val queries = store.database.notificationQueries
        val latest = LatestNotificationQuery(
            queries,
            index,
            NotificationCursorMapper(NotificationEntity.Companion::mapperNotificationEntity, 5)
        ).d() as NotificationEntity?
        // The stored update time is reused only while the newest notification is under 180 days old
        val since = if (latest != null) {
            // 15,552,000,000 ms is 180 × 86,400,000 ms. An older newest entry, or no entry at all,
            // sends 0 as the starting time.
            if (System.currentTimeMillis() - latest.createTime < 15552000000L) latest.updateTime else 0L
        } else {
            0L
        }
        val api = syncer.api as android.support.v4.media.session.r
        val types = listOf(index)
        val client = api.b as ApiClient
        val notifications = Requests.execute(
            client,
            NotificationRequestLambda(null, api, since, types, 2),
            ApiErrorLambda(client, null, 23)
        ) as List<*>
        val lock = AccountLocks.lock
        // The session is checked under the account lock before saving. If ensureValid throws,
        // nothing is saved, and the lock is released in finally either way.
        lock.lock()
        val count = try {
            session.ensureValid()
            NotificationSyncer.saveNotifications(syncer, store, notifications)
        } finally {
            lock.unlock()
        }
        return SyncResult(SyncType.NotificationMessages, count)
    }

    private suspend fun measureLocations(): Any {
        val request = argument as PageRequest
        val measurer = extra as LocationMeasurer
        val pages = measurer.pages as List<PageSlot>
        val navigator = measurer.navigator as PagedNavigator
        // A target the indexer cannot place ends the call without measuring or suspending.
        val position = (navigator.pageIndexer as PageIndexer).indexOf(request.target) ?: return Unit
        val locations = com.google.android.gms.internal.measurement.b4_2.f(
            navigator,
            position,
            com.google.android.gms.internal.measurement.b4_2.g(request)
        ) as List<PageLocation>
        try {
            // Scroll first, then suspend. The coroutine resumes only when the target page's
            // request is resumed or cleared.
            l0.x_2.r(measurer.scrollState as l0.x_2, position)
            // Only the target page's request carries the continuation, so it resumes when that page is measured
            suspendCancellableCoroutine<Unit> { continuation ->
                continuation.invokeOnCancellation(LocationCancelHandler(10, measurer, locations))
                // zip stops at the shorter list, so extra pages or extra locations get no request.
                for ((page, location) in pages.zip(locations)) {
                    val waiter = if (page === pages[position]) continuation else null
                    page.pendingLocation.value = LocationRequest(location, waiter)
                }
            }
        } catch (e: Exception) {
            // On cancellation or any failure, requests still pointing at these locations are
            // cleared and their waiters resumed before rethrowing, so no page keeps a stale
            // request.
            releaseLocations(measurer, locations)
            throw e
        }
        return Unit
    }

    private suspend fun speakFrom(): Any {
        SpeechPlayer.speakFrom(owner as SpeechPlayer, index, extra as Int?, argument as SpeechRequest)
        return Unit
    }

    private suspend fun continueAfterPause(): Any {
        val pacer = owner as SpeechPacer
        val sentence = extra as SpeechSentence
        // The wait is the sentence's duration at the current rate, combined with its gap by the
        // pacer.
        delay(
            pacer.delayFor(
                SpeechTimings.durationOf(sentence, (argument as SpeechPlayer).engine.currentRate()),
                SpeechTimings.gapOf(sentence)
            )
        )
        val player = argument as SpeechPlayer
        // Playback state may have changed during the delay, so it continues only if the same index
        // is current, nothing paused it and the mode is still active.
        if (player.isCurrentIndex(index) && !player.isPaused && SpeechTimings.isActive(player.session.mode)) {
            player.continuePlayback()
        }
        return Unit
    }

    private suspend fun speakChunk(): Any {
        val player = owner as SpeechPlayer
        val chunk = extra as SpeechChunk
        // A null channel throws here before anything is spoken.
        val channel = (argument as vw.n_2?)!!
        player.speakChunk(chunk, channel, index)
        return Unit
    }

    private suspend fun collectFlow(): Any {
        val remaining = extra as AtomicInteger
        val channel = argument as vw.j_2
        try {
            val flows = owner as Array<ww.i_2>
            flows[index].collect(xw.m(channel, index))
        } finally {
            // This runs in finally, so a collector counts down even when it fails or is cancelled.
            // Only the last one to finish closes the channel, so it is closed exactly once.
            if (remaining.decrementAndGet() == 0) {
                channel.n(null)
            }
        }
        return Unit
    }

    companion object {
        /** Clears the pending requests that still point at [locations] and resumes their waiters. */
        @JvmStatic
        fun releaseLocations(measurer: LocationMeasurer, locations: List<PageLocation>) {
            for ((page, location) in (measurer.pages as List<PageSlot>).zip(locations)) {
                val state = page.pendingLocation
                val value = state.value
                // A request is cleared only if it still holds this location. A newer request set
                // on the same page since then is left alone.
                if (value != null && value.location == location) {
                    state.value = null
                    value.continuation?.resume(Unit)
                }
            }
        }
    }
}

/**
 * Kind 0 of ReaderSuspendLambda, moved out unchanged: its only builder is WebViewDisposable, which works for
 * FixedPageHost (a Readium navigator copy the build leaves out) and is never reached from the app's start; it needs
 * ReaderWebViewPool, WebViewKeyCallback, WebViewCheck and DownloadLambda, which exist nowhere.
 */
private class ReaderSuspendLambdaPending2 {
    // branch of invoke(receiver) when (kind):
        0 -> releaseStaleWebView()

    private suspend fun releaseStaleWebView(): Any {
        val webView = extra as WebView
        val pool = owner as ReaderWebViewPool
        val released = pool.released
        val loadedKey = pool.loadedKey(webView)
            ?: if (released.get()) {
                null
            } else {
                // The key is resolved only when the pool has not been released; otherwise the key
                // is null.
                pool.keyResolver.resolve(webView, null, WebViewKeyCallback(webView, pool, 0)) as String?
            }
        // Nothing is scheduled once the pool is released or when the WebView now holds a different
        // key.
        if (loadedKey == argument as String? && !released.get()) {
            // A WebView that is still in use and attached is kept
            if (!(pool.activeIds.contains(index) && webView.isAttachedToWindow)) {
                pool.mainScheduler.schedule(WebViewCheck(webView, 2), pool::releaseWebView, DownloadLambda(9))
            }
        }
        return Unit
    }
}
