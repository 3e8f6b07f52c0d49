package com.pelnetec.talnenia.ui.reader.readium

import analytics.ClickOrigin
import analytics.FailureReason
import com.pelnetec.talnenia.R
import connectivity.NetworkMonitor
import dialogs.DialogHelper
import downloadtasks.FileIdLookupBlock
import gestures.DragEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import v9.Logger2 as Logger
import readerui.ReaderListener
import sdk.ErrorHandler
import shelfclick.ClickAction
import shelfclick.ClickDecision
import shelfclick.ShelfClickHandler
import app.shelf.ShelfItemViewHolder
import shelfmodel.ShelfResource
import tasks.ParallelBlock

import gestures.ScrollController
import kotlinx.coroutines.flow.Flow
import androidx.compose.foundation.MutatePriority as InputPriority
import snapshot.ValueCollector
import snapshot.ValueHolder

import input.PointerScope
import analytics.AnalyticsHub
import analytics.ListSource
import analytics.SearchFinishedEvent
import analytics.SearchPublishedEvent
import android.view.View
import androidx.compose.material.ripple.RippleNode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.error.ApiException
import apierrors.ServiceException
import archive.WritableResource
import archive.ZipContainer
import archive.ZipEntryResource
import backhandler.BackEventSession
import backhandler.CollectedMarker
import callbacks.TapCallback
import com.pelnetec.talnenia.tools.download.DownloadCoordinator
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import flowops.CompletionTrackingFlow
import flowutil.FlowMapping
import gestures.DragDefaults
import gestures.DragLoop
import gestures.DragSession
import gestures.ScrollNode
import gestures.ScrollRequest
import gestures.TapDetector
import interaction.InteractionSourceState
import java.nio.ByteBuffer
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import lambdas.BackgroundLambda
import lambdas.CollectorLambda
import lambdas.ScopedLambda
import loading.BatchLoader
import locator.ReadingPosition
import model.DownloadTask
import model.PageResult
import motion.AnimatedFloat
import motion.MotionSpec
import navstate.NavigatorState
import order.QueueBlock
import org.readium.r2.navigator.pager.R2EpubPageFragment
import outcome.Success
import pageevents.PageStateHandler
import pagestate.PageViewModel
import pagestate.StateMapper
import repository.BookRepository
import core.ReaderBridge
import searchresult.ArchiveResultItem
import searchresult.EmptyKind
import searchresult.EmptyResultItem
import searchresult.ResourceResultItem
import shelfmodel.HitType
import shelfmodel.ShelfSearchResult
import storeapi.StoreApi
import storerequest.StoreRequest
import streams.PositionedStream
import swipe.SwipeState
import sync.SyncController
import tracemodel.EventCategory
import tracemodel.EventLevel
import tracing.EventTracer
import units.Offsets
import units.PixelDensity
import com.pelnetec.talnenia.ui.shelf.search.ViewState

/** Members of ReaderSuspendTask that nothing in the app calls or builds (variants 0-5, 7, 9-17, 19-25, 27, 28; and, moved later by H101, variant 8, built only by the excluded library copy androidx/lifecycle/SuspendTagLambda.kt, variant 18, the shelf-row click, was moved back into ReaderSuspendTask by H149, as was variant 6, the Chinese mode save); moved out unchanged: they need classes that exist nowhere (ReaderViewModel, DragLoop, R2EpubPageFragment, ZipEntryResource, EventTracer, ...) or Compose internals (scroll with MutatePriority). */
private class ReaderSuspendTaskPending(
    private val variant: Int,
    private val primary: Any?,
    private val secondary: Any?,
) {

        // 0 -> collectViewState()
        // 1 -> syncReader()
        // 2 -> firstReadingPosition()
        // 3 -> awaitResourceState()
        // 4 -> collectReaderEvents()
        // 5 -> handleReaderEvents()
        // 7 -> sendStoreRequest()
        // 9 -> runDragLoop(scope as CoroutineScope)
        // 11 -> scrollByRequest()
        // 12 -> finishAfterJob()
        // 13 -> restorePosition()
        // 14 -> showWebView()
        // 15 -> observePageState()
        // 16 -> collectInteractions(scope as CoroutineScope)
        // 17 -> resetSwipe()
        // 19 -> runBackHandler()
        // 20 -> detectTaps(scope as PointerScope)
        // 21 -> loadBatch()
        // 22 -> readEntry()
        // 23 -> writeBuffer()
        // 24 -> searchShelfAndStore()
        // 27 -> runDownloadTask()
        // 28 -> loadNewBooks()
    /**
     * Collecting a StateFlow never completes normally, so this returns Nothing and ends only by
     * cancellation or by a throw from the collector. The holder is seeded with the current value
     * before collection starts.
     */
    private suspend fun collectViewState(): Nothing {
        val stateFlow = primary as StateFlow<*>
        val latest = Ref.ObjectRef<Any?>()
        latest.element = (stateFlow.value as ViewState).current
        stateFlow.collect(CollectorLambda(1, latest, secondary as ReaderStateObserver))
    }

    private suspend fun syncReader(): Any? {
        (primary as SyncController).sync(secondary as ReaderSyncRequest)
        return Unit
    }

    private suspend fun firstReadingPosition(): Any? {
        val viewModel = secondary as ReaderViewModel
        // Any failure of first(), such as a flow that completes empty or a value that is not a
        // ReadingPosition, yields null instead of throwing. runCatching also swallows cancellation
        // here.
        return runCatching { viewModel.locations().first() as ReadingPosition }.getOrNull()
    }

    /**
     * Suspends until a state matches the predicate. If the flow completes without a match, first
     * throws NoSuchElementException.
     */
    private suspend fun awaitResourceState(): Any? =
        (primary as ReaderViewModel).resourceStates().first(ResourceStatePredicate(secondary as String, 0, null))

    private suspend fun collectReaderEvents(): Any? {
        (primary as ReaderEventSource).events().collect(ReaderEventCollector(secondary as ReadiumReaderActivity, 0))
        return Unit
    }

    private suspend fun handleReaderEvents(): Any? {
        (secondary as ReaderViewModel).events().collectLatest(ReaderEventHandler(primary as ReaderBridge, null))
        return Unit
    }

    private suspend fun sendStoreRequest(): Any? {
        StoreApi.send(primary as StoreApi, secondary as StoreRequest)
        return Unit
    }

    private suspend fun runDragLoop(scope: CoroutineScope): Any? {
        val loop = secondary as DragLoop
        try {
            // Runs until the scope is cancelled. Each event waits on the loop's channel in turn.
            while (scope.coroutineContext.isActive) {
                val event = (loop.eventChannel as Channel<*>).receive() as DragEvent
                // Converted per event, so a density change applies from the next event.
                val minDistance = (loop.density as PixelDensity).toPx(DragDefaults.minDistance)
                val maxDistance = (loop.density as PixelDensity).toPx(DragDefaults.maxDistance)
                DragLoop.handleEvent(loop, loop.controller as ScrollController, event, minDistance, maxDistance)
            }
        } finally {
            // Runs on cancellation too, so activeJob never keeps pointing at a finished loop.
            loop.activeJob = null
        }
        return Unit
    }

    private suspend fun scrollByRequest(): Any? {
        val request = primary as ScrollRequest
        // reversed flips the sign of the whole delta, e.g. a delta of (0, 30) is dispatched as (0,
        // -30).
        val direction = if (request.reversed) -1.0f else 1.0f
        val controller = (secondary as ScrollNode).controller
        val delta = Offsets.times(request.delta, direction)
        controller.dispatchDelta(delta, false)
        return Unit
    }

    /**
     * join suspends until the job completes. If this coroutine is cancelled while waiting, finish
     * is never called.
     */
    private suspend fun finishAfterJob(): Any? {
        (primary as Job).join()
        (secondary as DragSession).finish()
        return Unit
    }

    private suspend fun restorePosition(): Any? {
        val fragment = primary as R2EpubPageFragment
        val viewLifecycleOwner = fragment.viewLifecycleOwner
        // The block is restarted each time the view lifecycle reaches CREATED and cancelled when
        // it falls below. The call returns only once that lifecycle is destroyed.
        viewLifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.CREATED,
            ScopedLambda(fragment, secondary as ReadingPosition, null, 18),
        )
        return Unit
    }

    private suspend fun showWebView(): Any? {
        val fragment = secondary as R2EpubPageFragment
        val webView = requireNotNull(fragment.b)
        // The view is made visible before the pending value is applied.
        webView.visibility = View.VISIBLE
        val pending = fragment.a
        if (pending != null) {
            val navigator = requireNotNull(fragment.n())
            val layout = (navigator.s().j.a.value as NavigatorState).layout
            R2EpubPageFragment.k(fragment, webView, layout, pending)
        }
        // Cleared after use so the pending value is applied at most once.
        fragment.a = null
        val pageInfo = fragment.m()
        // The page-loaded callback fires only when both page info and a listener exist.
        if (pageInfo != null) {
            val listener = webView.listener
            if (listener != null) {
                (listener as ReaderListener).onPageLoaded(webView, pageInfo)
            }
        }
        return Unit
    }

    private suspend fun observePageState(): Any? {
        val fragment = primary as R2EpubPageFragment
        val viewModel = fragment.d.value as PageViewModel
        // The mapped flow lives in the view model's scope. Collection pauses below STARTED, and
        // collectLatest drops work for superseded states.
        val stateFlow = FlowMapping.mapIn(viewModel.state, viewModel.viewModelScope, StateMapper(viewModel, 1))
        val lifecycle = (secondary as LifecycleOwner).lifecycle
        stateFlow.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .collectLatest(PageStateHandler(fragment, null))
        return Unit
    }

    private suspend fun collectInteractions(scope: CoroutineScope): Any? {
        val node = secondary as RippleNode
        val interactions = (node.o as InteractionSourceState).interactions
        interactions.collect(CollectorLambda(4, node, scope))
        return Unit
    }

    private suspend fun resetSwipe(): Any? {
        val animation = (primary as SwipeState).offsetAnimation as AnimatedFloat
        // Animates the swipe offset back to 0 with the given spec.
        animation.animateTo(0f, secondary as MotionSpec)
        return Unit
    }

    private suspend fun runBackHandler(): Any? {
        val session = secondary as BackEventSession
        // When the session should not handle the event, onBack is never called.
        if (!session.shouldHandle()) {
            return Unit
        }
        val collected = Ref.BooleanRef()
        val onBack = session.onBack
        val channel = session.progressChannel!!
        // consumeAsFlow allows only one collection of the progress channel.
        val progress = CompletionTrackingFlow(channel.consumeAsFlow(), CollectedMarker(collected, null))
        onBack(progress)
        // onBack must have collected the progress flow before returning. Otherwise an
        // IllegalStateException is thrown.
        check(collected.element) { "You must collect the progress flow" }
        return Unit
    }

    private suspend fun detectTaps(scope: PointerScope): Any? {
        TapDetector.detectTaps(scope, TapCallback(1, secondary as Function0<*>))
        return Unit
    }

    private suspend fun loadBatch(): Any? {
        BatchLoader.load(primary as BatchLoader, secondary as List<*>, 0)
        return Unit
    }

    private suspend fun readEntry(): Any? {
        val resource = secondary as ZipEntryResource
        val container = resource.container as ZipContainer
        // A null range means the whole entry is read.
        val range = primary as LongRange?
        val bytes: ByteArray
        if (range != null) {
            val start = range.first
            val current = resource.stream
            // Reuse the open stream only if it has not yet passed the requested start.
            var stream: PositionedStream? = null
            // A zip entry stream cannot move backward. A stream already past the start is closed
            // and the entry is reopened at 0. For example, a stream at 4096 with a request for
            // 1000..1999 is reopened, while a request starting at 8192 reuses it.
            if (current != null && current.position <= start) {
                stream = current
            }
            if (stream == null) {
                current?.close()
                val inputStream = (container.zipFile as ZipFile).getInputStream(resource.entry)
                stream = PositionedStream(inputStream, 0L)
                resource.stream = stream
            }
            bytes = stream.read(range)
        } else {
            // The whole-entry read runs on the IO dispatcher.
            bytes = withContext(Dispatchers.IO, ScopedLambda(container, resource, null, 22)) as ByteArray
        }
        return Success(bytes)
    }

    private suspend fun writeBuffer(): Any? {
        val resource = primary as WritableResource
        // A closed resource throws before any IO is scheduled.
        if (resource.closed) {
            throw androidx.datastore.preferences.protobuf.l(0)
        }
        return withContext(Dispatchers.IO, WriteBlock(resource, secondary as ByteBuffer, null, 6))
    }

    private suspend fun searchShelfAndStore(): Any? {
        val tracer = secondary as EventTracer?
        val activity = primary as ShelfSearchActivity
        // The shelf is searched at most once per pass. The store search below runs only after the
        // shelf search has been marked done.
        if (!activity.isShelfSearched) {
            val keywordGlobPattern =
                withContext(Dispatchers.Default, BackgroundLambda(activity, null, 14)) as String
            val repository = SdkProvider.api().bookRepository
            val keyword = activity.searchQuery.keyword
            repository.database.ensureOpen()
            val result = repository.transaction(
                ShelfQueryBlock(keyword, keywordGlobPattern, repository, 22),
                true,
            ) as ShelfSearchResult
            val hits = result.hits
            val size = hits.size
            val total = result.total
            if (tracer != null) {
                val status = if (size > 0) "success" else "empty"
                tracer.log(
                    "shelf.search.finished",
                    EventCategory.EVENT,
                    EventLevel.INFO,
                    SearchFinishedEvent("shelf", status, size, total, tracer),
                )
            }
            if (hits.isNotEmpty()) {
                // Only RESOURCE and ARCHIVE hits produce items, and those types must carry a
                // non-null resource or archive. Other hit types are dropped.
                val items = hits.map { hit ->
                    when (hit.type) {
                        HitType.RESOURCE -> ResourceResultItem(hit.resource!!, activity.searchQuery.keyword)
                        HitType.ARCHIVE -> ArchiveResultItem(hit.archive!!, activity.searchQuery.keyword)
                        else -> null
                    }
                }.filterNotNull()
                val adapter = activity.getResultDataAdapter()
                // Items are appended to any shelf items already present.
                adapter.shelfItems.addAll(items)
                adapter.refresh()
                val title = activity.getString(
                    R.string.search_in_shelf_title,
                    activity.searchQuery.keyword,
                    result.total,
                )
                activity.getResultDataAdapter().setSectionTitle(0, title)
            } else {
                // The empty state is shown only when no shelf items exist at all.
                if (activity.getResultDataAdapter().shelfItems.size == 0) {
                    val adapter = activity.getResultDataAdapter()
                    val message = activity.getString(R.string.no_search_results_in_shelf)
                    adapter.shelfEmptyState = EmptyResultItem(message, EmptyKind.SHELF_EMPTY)
                    adapter.refresh()
                }
                val title = activity.getString(R.string.search_in_shelf_title, activity.searchQuery.keyword, 0)
                activity.getResultDataAdapter().setSectionTitle(0, title)
            }
            activity.isShelfSearched = true
            val publishedCount = activity.getResultDataAdapter().shelfItems.size
            tracer?.log(
                "shelf.search.published",
                EventCategory.EVENT,
                EventLevel.INFO,
                SearchPublishedEvent("shelf", publishedCount, 0),
            )
        }
        if (activity.isShelfSearched && !activity.isStoreSearched) {
            // Offline: the store is marked searched without a request, so it is not retried.
            // Results are cleared and load-more is turned off.
            if (!NetworkMonitor.isConnected()) {
                tracer?.log(
                    "shelf.search.finished",
                    EventCategory.EVENT,
                    EventLevel.INFO,
                    SearchFinishedEvent("store", "failure", 0, 0L, tracer),
                )
                activity.isSearchPending = false
                activity.isStoreSearched = true
                activity.getResultDataAdapter().clearStoreResults(activity)
                val title = activity.getString(R.string.search_in_store_title, activity.searchQuery.keyword, 0)
                activity.getResultDataAdapter().setSectionTitle(1, title)
                activity.getResultRefreshLayout().setEnableLoadMore(false)
            } else {
                // Set before the request. ApiException and ServiceException keep existing store
                // results and this flag. Any other exception clears the results and the flag.
                activity.isSearchPending = true
                try {
                    val storeApi = SdkProvider.api().storeApi
                    val page = activity.currentPage
                    val pageSize = activity.pageSize
                    val keyword = activity.searchQuery.keyword
                    val sortKey = activity.getResultDataAdapter().sortKey
                    val sortOrder = activity.getResultDataAdapter().sortOrder
                    val order = sortOrder?.value
                    val pageResult = storeApi.searchBooks(page, pageSize, keyword, sortKey, order) as PageResult?
                    val count = pageResult?.items?.size ?: 0
                    val total = pageResult?.totalCount ?: 0L
                    if (tracer != null) {
                        val status = if (count > 0) "success" else "empty"
                        tracer.log(
                            "shelf.search.finished",
                            EventCategory.EVENT,
                            EventLevel.INFO,
                            SearchFinishedEvent("store", status, count, total, tracer),
                        )
                    }
                    ShelfSearchActivity.appendStoreResults(
                        activity,
                        pageResult?.items,
                        pageResult?.totalCount ?: 0L,
                        pageResult?.totalPages ?: 1,
                        false,
                    )
                } catch (e: ApiException) {
                    tracer?.log(
                        "shelf.search.finished",
                        EventCategory.EVENT,
                        EventLevel.INFO,
                        SearchFinishedEvent("store", "failure", 0, 0L, tracer),
                    )
                    activity.getResultRefreshLayout().setEnableLoadMore(false)
                } catch (e: ServiceException) {
                    tracer?.log(
                        "shelf.search.finished",
                        EventCategory.EVENT,
                        EventLevel.INFO,
                        SearchFinishedEvent("store", "failure", 0, 0L, tracer),
                    )
                    activity.getResultRefreshLayout().setEnableLoadMore(false)
                } catch (e: Exception) {
                    tracer?.log(
                        "shelf.search.finished",
                        EventCategory.EVENT,
                        EventLevel.INFO,
                        SearchFinishedEvent("store", "failure", 0, 0L, tracer),
                    )
                    activity.getResultRefreshLayout().setEnableLoadMore(false)
                    activity.isSearchPending = false
                    activity.getResultDataAdapter().clearStoreResults(activity)
                    val title = activity.getString(R.string.search_in_store_title, activity.searchQuery.keyword, 0)
                    activity.getResultDataAdapter().setSectionTitle(1, title)
                } finally {
                    // The loading dialog is dismissed on success and on every failure.
                    if (activity.loadingDialog.isShowing) {
                        activity.loadingDialog.dismiss()
                    }
                }
            }
        }
        // Load-more is always finished. Once both shelf and store are searched, it is disabled.
        activity.getResultRefreshLayout().finishLoadMore()
        if (activity.isShelfSearched && activity.isStoreSearched) {
            activity.getResultRefreshLayout().setEnableLoadMore(false)
        }
        activity.switchView(ShelfSearchActivity.ViewMode.RESULT_DATA)
        // With no store items while a search is pending, the store empty state is shown. The
        // footer then depends on whether this is the first search.
        if (activity.getResultDataAdapter().storeItems.size == 0 && activity.isSearchPending) {
            val adapter = activity.getResultDataAdapter()
            val message = activity.getString(R.string.no_search_results_in_shelf)
            adapter.storeEmptyState = EmptyResultItem(message, EmptyKind.STORE_EMPTY)
            adapter.refresh()
            val title = activity.getString(R.string.search_in_store_title, activity.searchQuery.keyword, 0)
            activity.getResultDataAdapter().setSectionTitle(1, title)
            activity.getResultDataAdapter().setShowFooter(activity.isFirstSearch)
            activity.getResultRefreshLayout().finishLoadMore()
            activity.getResultRefreshLayout().setEnableLoadMore(false)
        } else {
            activity.getResultDataAdapter().setShowFooter(true)
        }
        val storeCount = activity.getResultDataAdapter().storeItems.size
        tracer?.log(
            "shelf.search.published",
            EventCategory.EVENT,
            EventLevel.INFO,
            SearchPublishedEvent("store", storeCount, 0),
        )
        // Cleared after the first full pass so later passes show the footer differently.
        activity.isFirstSearch = false
        activity.updateResultViews()
        return Unit
    }

    private suspend fun runDownloadTask(): Any? {
        val coordinator = primary as DownloadCoordinator
        // runExclusive keeps this task from overlapping other work run through the same
        // coordinator.
        return coordinator.runExclusive(QueueBlock(coordinator, secondary as DownloadTask, null, 1))
    }

    private suspend fun loadNewBooks(): Any? {
        val activity = primary as NewBookListActivity
        val storeApi = SdkProvider.api().storeApi
        val params = activity.getQuery().toParams()
        val pageResult = storeApi.getNewBooks(params) as PageResult
        val source = secondary as ListSource
        val items = pageResult.items
        val totalPages = pageResult.totalPages
        val currentPage = pageResult.currentPage
        // More pages exist while currentPage < totalPages, e.g. page 3 of 3 reports none.
        AnalyticsHub.tracker.trackNewBooks(source, items?.size ?: 0, pageResult.totalCount, currentPage < totalPages)
        // Page 1 replaces the list; later pages append.
        if (activity.getQuery().page == 1) {
            activity.getBookAdapter().replaceAll(pageResult.items)
        } else {
            activity.getBookAdapter().appendAll(pageResult.items)
        }
        activity.getRefreshLayout().setEnableLoadMore(currentPage < totalPages)
        // When the adapter is empty, the refresh layout is hidden and the prompt is shown instead.
        if (activity.getBookAdapter().dataSize == 0) {
            activity.emptyPromptTextView.visibility = View.VISIBLE
            activity.getRefreshLayout().visibility = View.GONE
        } else {
            activity.emptyPromptTextView.visibility = View.GONE
            activity.getRefreshLayout().visibility = View.VISIBLE
        }
        activity.getRefreshLayout().finishLoadMore()
        activity.onDataLoaded()
        return Unit
    }

        // 10 -> scrollByUser()
        // 25 -> collectValues()
    private suspend fun scrollByUser(): Any? {
        (primary as ScrollController).scroll(InputPriority.UserInput, secondary as Function2<*, *, *>)
        return Unit
    }

    private suspend fun collectValues(): Any? {
        (primary as Flow<*>).collect(ValueCollector(secondary as ValueHolder, 1))
        return Unit
    }

    /**
     * Leaves primary null, so this suits only variants that read nothing but secondary.
     */
    constructor(secondary: Any?, variant: Int) : this(variant, null, secondary)

        // 8 -> receiveDragEvent(scope as CoroutineScope)

    private suspend fun receiveDragEvent(scope: CoroutineScope): Any? {
        // The helper job lives only as long as this receive. The finally block cancels it whether
        // receive returns, throws, or is cancelled.
        val job = scope.launch(block = ParallelBlock(2, 6, null))
        try {
            return (secondary as ReceiveChannel<*>).receive() as DragEvent
        } finally {
            job.cancel()
        }
    }
}
