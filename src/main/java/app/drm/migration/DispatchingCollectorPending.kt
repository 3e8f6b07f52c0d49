package app.drm.migration

import androidx.compose.runtime.MutableState
import com.pelnetec.talnenia.ui.reader.readium.ReaderController
import position.ReadingLocation
import screen.ScreenModel
import uistate.ScreenState
import events.UpdateEffect
import logging.Logger
import release.ReleaseEvent
import update.UpdateController

import android.os.Build
import android.view.View
import android.webkit.WebView
import anim.ProgressHolder
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import core.StatusObserver
import input.Api34Impl
import input.InputSession
import status.AppStatus
import store.CachedStore
import store.FinalState
import sync.SyncController
import sync.SyncReason
import sync.SyncSnapshot
import util.DialogUtils
import web.HtmlContent
import web.UrlContent
import web.WebContent

/** Members of DispatchingCollector that nothing in the app calls; moved out unchanged: kinds 6, 8 and 11 to 15 (nothing builds DispatchingCollector with them) need util.DialogUtils, core.StatusObserver, status.AppStatus, web.WebContent, store.CachedStore/FinalState, anim.ProgressHolder, sync.SyncController/SyncSnapshot/SyncReason and input.InputSession/Api34Impl, which exist nowhere (12 and 15 are copies of a store library's cache and Compose text-input internals). */
private class DispatchingCollectorPending(
    val kind: Int,
    val target: Any,
) {
    suspend fun emit(value: Any?) {
        when (kind) {
            6 -> {
                val removing = value as Boolean
                val activity = target as FolderBookListActivity
                if (removing) {
                    // Back and outside touches cannot close this dialog; only a later false value
                    // removes it through dismissLoading.
                    val dialog = DialogUtils.showLoading(
                        activity,
                        activity.getString(R.string.shelf_remove_from_shelf_loading)
                    )
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                } else {
                    DialogUtils.dismissLoading(activity)
                }
            }

            8 -> {
                val status = value as AppStatus
                (target as StatusObserver).onStatusChanged(status)
            }

            11 -> {
                val webView = target as WebView
                // URL content is sent with its extra headers. HTML is loaded as UTF-8 with no base
                // URL, so relative links in it resolve against no site.
                when (val content = value as WebContent) {
                    is UrlContent -> webView.loadUrl(content.url, content.headers)
                    is HtmlContent -> webView.loadDataWithBaseURL(null, content.html, null, "utf-8", null)
                }
            }

            12 -> {
                // The cast only checks the type; the value itself carries no data.
                value as Unit
                val store = target as CachedStore
                // Only reload while the cache has not reached its final state.
                if (store.cache.currentState !is FinalState) {
                    store.refreshCache(true)
                }
            }

            13 -> {
                // Any Number is accepted, e.g. the Int 1 becomes 1.0f.
                val progress = (value as Number).toFloat()
                (target as ProgressHolder).progress.update(progress)
            }

            14 -> {
                val snapshot = value as SyncSnapshot
                val controller = target as SyncController
                // The snapshot is stored before the refresh starts, so it is already current if
                // the refresh reads it.
                controller.lastSnapshot = snapshot
                controller.refresh(snapshot.source.key, SyncReason.GENERAL)
            }

            15 -> {
                value as Unit
                val session = target as InputSession
                // Api34Impl is called only on API 34 or newer; older devices do nothing here.
                if (Build.VERSION.SDK_INT >= 34) {
                    Api34Impl.notifyViewChanged(session.inputMethodManager(), session.ownerView as View)
                }
            }
        }
    }
}

/**
 * The last branch of DispatchingCollector.emit (every kind not listed there), moved out unchanged
 * (H105): only SuspendTaskLambdaPending builds it (kind 16), and it needs release.ReleaseEvent,
 * update.UpdateController, events.UpdateEffect and logging.Logger, which exist nowhere. The `when`
 * now ends in `else -> throw IllegalArgumentException`.
 */
private class DispatchingCollectorPending2(
    val kind: Int,
    val target: Any,
) {
    suspend fun emit(value: Any?) {
        when (kind) {
            else -> {
                // Every kind not listed above, negatives included, expects a ReleaseEvent and an
                // UpdateController.
                value as ReleaseEvent
                val controller = target as UpdateController
                val initialVersion = controller.initialVersion
                // The log line appears only when an initial version was actually set; clearing the
                // pending checks and emitting the effect happen on every event.
                if (initialVersion.get() != null) {
                    (controller.logger as Logger).log("REMOVING INITIAL VERSION")
                    initialVersion.set(null)
                }
                controller.pendingChecks.clear()
                controller.events.emit(UpdateEffect(10))
            }
        }
    }
}

/** Kinds 4 and 5 of DispatchingCollector (moved by H147), unchanged: their only builders are
 * ReadiumLoadCoroutine (4) and PreDrawSuspendLambda (5), both excluded and unreached from the app, and
 * they need ReaderController, position.ReadingLocation, screen.ScreenModel and uistate.ScreenState
 * (Readium scroll-navigator state), which exist nowhere. Restore: put the function back into the class
 * and the two branches back into emit's when, before kind 7. */
private class DispatchingCollectorPending3(val kind: Int, val target: Any) {
    /**
     * Publishes the location to the flow first, then saves progress, then moves the reader to it.
     */
    suspend fun collectReaderLocation(location: ReadingLocation) {
        val controller = target as ReaderController
        controller.locationFlow.emit(location)
        controller.saveProgress(location)
        controller.updateLocation(location, true, false, false)
    }

    suspend fun emit(value: Any?) {
        when (kind) {
            4 -> collectReaderLocation(value as ReadingLocation)

            5 -> {
                val state = value as ScreenState
                val model = target as ScreenModel
                (model.stateHolder.state as MutableState<ScreenState>).value = state
            }

        }
    }
}
