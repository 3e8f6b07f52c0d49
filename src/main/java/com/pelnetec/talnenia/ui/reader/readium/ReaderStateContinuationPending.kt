package com.pelnetec.talnenia.ui.reader.readium

import account.AccountManager
import com.pelnetec.talnenia.ui.store.BookCategoryListActivity
import events.EventAttributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import v9.Logger2 as AppLogger
import logout.RemoteLogoutTask
import reporting.EventReporter
import services.AppServices
import services.CategorySyncTask
import session.SessionParams
import app.ui.sheet.SheetController
import app.sync3.SyncType
import tasks.BackgroundTask
import tracing.TraceContext
import tracing.errorLogger
import java.util.concurrent.CancellationException

/** Members of ReaderStateContinuation that nothing in the app calls (only stage 4 is built, by BookCategoryListActivity); moved out unchanged: they need Readium's and Compose's internals (i00, d0, a2, kw, y, s3) and classes that exist nowhere (ReaderIoTask, ReaderPositionTask, ReaderFlowPredicate, RemoteLogoutTask). */
private class ReaderStateContinuationPending {
    // when (stage) branches that served the moved stages:
            0 -> loadCatalog()
            1 -> resolveBookmark()
            2 -> resolveSelection()
            3 -> runOwnerFunction(scope)
            5 -> clearRemoteLogout()
            else -> updateRange()

    private suspend fun loadCatalog() {
        val publication = payload as i00.j0_2
        val activity = owner as ReadiumReaderActivity
        val traceSession = activity.traceSession
        val catalog = try {
            withContext(Dispatchers.IO, ReaderIoTask(1, activity, publication, null))
        } catch (error: Throwable) {
            errorLogger.log(
                "reader.catalog.failure",
                traceSession.c as TraceContext,
                EventAttributes(requestTime, error, 5)
            )
            // Results only apply while the activity still shows this publication and is alive, so
            // a late load for an earlier book cannot overwrite it. On failure the load is still
            // marked finished so the catalog state stops waiting.
            if (activity.publication === publication && !activity.isFinishing && !activity.isDestroyed) {
                activity.catalogLoadFinished = true
                activity.updateCatalogState()
            }
            // Rethrown after logging so the caller still sees the failure.
            throw error
        }
        if (activity.publication === publication && !activity.isFinishing && !activity.isDestroyed) {
            activity.catalogItems = catalog.first
            activity.bibleRefs = catalog.second
            activity.catalogPrepared = true
            activity.catalogLoadFinished = true
            errorLogger.log(
                "reader.catalog.prepared",
                traceSession.c as TraceContext,
                EventAttributes(requestTime, activity, 6)
            )
            if (activity.isSheetLayoutReady()) {
                activity.sheetController = SheetController(activity.sheetController.pageOffsets as IntArray, activity.sheetConfig)
                activity.updateSheetPosition(activity.navigator?.currentLocator()?.value)
            }
            if (activity.catalogShowing) {
                activity.catalogDialog?.catalogPanel?.takeIf { it.recyclerView != null }?.catalogAdapter()?.notifyDataSetChanged()
            }
            activity.updateCatalogState()
            activity.navigator?.currentLocator()?.value?.let { activity.highlightCatalogItem(it) }
            ReadiumReaderActivity.refreshChapterTitle(activity, null, 3)
            AppLogger.info(
                "ReadiumReaderActivity",
                "[ReadiumPerf] event=catalog_prepared elapsedMs=${activity.openElapsedMs()} items=${activity.catalogItems.size} bibleRefs=${activity.bibleRefs.size}"
            )
        }
    }

    private suspend fun resolveBookmark() {
        val href = payload as String
        val activity = owner as ReadiumReaderActivity
        val position = withContext(Dispatchers.IO, ReaderPositionTask(activity, null, 6))
        // A newer bookmark check has started since this one. Dropping the result keeps an older
        // position from overriding the newer one's icon state.
        if (requestTime < activity.bookmarkRequestTime) {
            ReadiumReaderActivity.logBookmarkCheck(activity, href, "stale", position, requestTime)
            return
        }
        var selected: Boolean? = null
        if (position != null) {
            val snapshot = activity.bookmarkRepository.snapshot.value
            val fragmentMode = activity.usesFragmentBookmarks()
            // The fragment is cut so the key matches loadedChapters, e.g. "ch3.xhtml#p12" becomes
            // "ch3.xhtml".
            val chapter = position.href.substringBefore('#')
            // Only decide once the chapter's bookmarks have been loaded.
            if (snapshot.loadedChapters.contains(chapter)) {
                // Fragment mode needs an exact href match. Page mode accepts any bookmarked page
                // within the inclusive start to end range.
                selected = if (fragmentMode) {
                    (snapshot.fragmentBookmarks[chapter] ?: emptySet()).contains(position.href)
                } else {
                    (snapshot.pageBookmarks[position.href] ?: emptySet()).any { page ->
                        page in position.startPosition..position.endPosition
                    }
                }
            }
        }
        ReadiumReaderActivity.logBookmarkCheck(
            activity,
            href,
            when {
                position == null -> "no_position"
                selected == null -> "not_loaded"
                selected -> "selected"
                else -> "cleared"
            },
            position,
            requestTime
        )
        // With no position, or the chapter not yet loaded, the icons keep their current state.
        selected ?: return
        activity.readerMenu?.bookmarkImageView?.setSelected(selected)
        activity.readerMenu?.trialBookmarkIcon?.setSelected(selected)
        ReadiumReaderActivity.updateBookmarkMenu(activity)
    }

    private suspend fun resolveSelection() {
        val activity = owner as ReadiumReaderActivity
        // Suspends until selectionReady emits a value the predicate accepts.
        activity.selectionReady.first(ReaderFlowPredicate(2, 1, null))
        // Reads "length|top*10|height*10" of the current text selection from the page.
        val value = runCatching {
            activity.navigator?.evaluateScript(
                """
            (function() {
                var s = window.getSelection();
                if (!s || s.rangeCount === 0 || s.isCollapsed) return "";
                var r = s.getRangeAt(0).getBoundingClientRect();
                return s.toString().length + "|" + Math.round(r.top * 10) + "|" + Math.round(r.height * 10);
            })()
        """
            )
        }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        // A newer selection may have begun while the script ran, so this result is dropped.
        if (!activity.isLatestSelection(requestTime)) return
        val selectionInfo = value?.let { ReadiumReaderActivity.parseSelectionInfo(it) }
        // A blank selection shows no actions. A null result from a failed script still shows them,
        // with a null offset.
        if (selectionInfo != null && selectionInfo.isBlank()) {
            AppLogger.info("ReadiumReaderActivity", "[READER] 松手时选区为空，不弹操作层")
            return
        }
        val rectValue = selectionInfo?.split("|")
        val selectionHeight = rectValue?.getOrNull(2)?.toFloatOrNull()
        // The script sends height times 10. For example, 245 gives 24.5, and at density 2.0 that
        // makes 49 px.
        val offset = selectionHeight?.let {
            it / 10f * activity.resources.displayMetrics.density
        }
        ReadiumReaderActivity.showSelectionActions(activity, requestTime, offset)
    }

    private suspend fun runOwnerFunction(scope: CoroutineScope) {
        val function = (payload as d0.o0_2).L
        function.invoke(scope, a2.b_2(requestTime))
    }

    private suspend fun clearRemoteLogout() {
        // Remaining part of the 10 s budget since the logout was first requested.
        var remaining = 10000L - kw.b_2.e(kw.o_2.a(requestTime))
        if (remaining < 0L) {
            remaining = 0L
        }
        // Once the budget is used up, no remote logout is attempted.
        if (remaining == 0L) return
        try {
            val done = withTimeoutOrNull(
                remaining,
                RemoteLogoutTask(owner as AccountManager, payload as androidx.recyclerview.widget.d_2, null, 29)
            )
            // Both a timeout (null) and a false result are only reported. There is no retry.
            if (done != true) {
                EventReporter.warn("远端登出超过预算，不再补发", "PendingRemoteLogout")
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the generic Exception catch below cannot swallow it.
            throw error
        } catch (error: Exception) {
            EventReporter.warn("远端登出失败，不再补发", "PendingRemoteLogout")
        }
    }

    private suspend fun updateRange() {
        val step = owner as y.p2_2
        val report = payload as y.r2_2
        step.a.animateTo(s3.m(requestTime), report.p)
    }
}
