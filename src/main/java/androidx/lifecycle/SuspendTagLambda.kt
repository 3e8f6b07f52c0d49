/*
 * Runs one of several unrelated suspend tasks, chosen by the integer kind and applied to the one
 * captured object. Each branch casts that object to the type it expects. A caller constructs the
 * lambda with a captured object and a kind, or with a client and status through the secondary
 * constructor, then invokes it with a CoroutineScope. The branch's value, Unit or null is
 * returned. The only mutable state is resumeLabel, which only kind 7 reads.
 */
package androidx.lifecycle

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import com.pelnetec.talnenia.drm.DrmLicenseProvider
import com.pelnetec.talnenia.drm.DrmRenewScheduler
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.ReaderFormatFunction
import com.pelnetec.talnenia.ui.AccountSecurityActivity
import com.pelnetec.talnenia.ui.EditAccountActivity
import com.pelnetec.talnenia.ui.EditNameActivity
import com.pelnetec.talnenia.ui.read.BookNotesView
import com.pelnetec.talnenia.ui.reader.readium.ScriptCallback
import com.pelnetec.talnenia.ui.reader.readium.ReadiumHost
import com.pelnetec.talnenia.ui.reader.readium.ReaderSuspendTask
import com.pelnetec.talnenia.ui.reader.readium.ReaderSuspendAction
import com.pelnetec.talnenia.ui.reader.readium.ReaderCleanupHandler
import com.pelnetec.talnenia.ui.reader.readium.LayoutReadyListener
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import app.entity.UserProfile
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import entity.store.serializers.Pagination
import timber.log.Timber

/**
 * The scope argument is never read; branches use coroutineContext instead. A captured object of
 * the wrong type for its kind fails at the cast with ClassCastException, and any kind above 28
 * falls into the EditNameActivity branch.
 */
class SuspendTagLambda(
    val captured: Any,
    val kind: Int,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    // For kind 7 this holds the status code given on construction.
    var resumeLabel: Int = 0

    /**
     * Fixes kind to 7 and keeps the status in resumeLabel, so the kind 7 branch can compare it
     * later.
     */
    constructor(client: drm.DrmV2LicenseClient, status: Int) : this(client, 7) {
        resumeLabel = status
    }

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? {
        when (kind) {
            0 -> {
                // The observer check runs only after tw.d0_2.o returns. If runner.b still has no
                // active observers then, runner.f receives i(null) and is cleared, so a later run
                // finds null and skips the call.
                val runner = captured as an.f_2
                tw.d0_2.o(5000L)
                if (!(runner.b as h_2).hasActiveObservers()) {
                    (runner.f as tw.x1_2?)?.i(null)
                    runner.f = null
                }
                return Unit
            }
            1 -> {
                // Three fresh z_2 holders are shared by the StateCollector built below. Each
                // invocation therefore starts from new, unshared holders.
                val firstRef = kotlin.jvm.internal.z_2()
                val secondRef = kotlin.jvm.internal.z_2()
                val thirdRef = kotlin.jvm.internal.z_2()
                val holder = captured as app.callbacks2.StateFlowHolder
                val events = (holder.eventSource as f0.EventSource).events
                ww.e1_2.j(events, app.callbacks2.StateCollector(firstRef, secondRef, thirdRef, holder, 0))
                return Unit
            }
            2 -> {
                val config = captured as app.callbacks2.ConfigHolder
                com.google.android.gms.internal.measurement.b4_2.h(config, null)
                return Unit
            }
            3 -> {
                val resources = captured as app.callbacks2.ResourceHolder
                resources.signals?.j()
                // This loop has no exit, so the branch never returns normally. It ends only when a
                // call inside it throws. Each pass disposes pendingRef only when it is non-null,
                // after scheduling a ScheduleRequest on the current context's ComposeStates.
                while (true) {
                    if (resources.pendingRef != null) {
                        g1.ComposeStates.from(coroutineContext).schedule(g1.ScheduleRequest(0, app.callbacks.ActionDispatcher2(18)))
                        (resources.pendingRef as app.callbacks2.DisposableRefImpl?)?.dispose()
                    }
                    resources.signals?.j()
                }
            }
            4 -> {
                val manager = captured as app.drm.migration.DrmV1MigrationManager
                // Control reaches the throw below only if collect returns.
                DownloadManager.progressTracker.updates.a.collect(app.drm.migration.DispatchingCollector(0, manager))
                throw a3.e_2()
            }
            5 -> {
                val body = captured as app.body.ByteBody
                return body.read()
            }
            6 -> {
                val wrapper = captured as app.body.ResourceWrapper
                // Success results have their ByteArray turned into a new value by jw.y_2.M.
                // Failures keep their error, and any other result type throws a3.e_2.
                return when (val result = wrapper.read(null) as q00.ResultValue) {
                    is q00.ResultSuccess -> q00.ResultSuccess(jw.y_2.M(result.value as ByteArray))
                    is q00.ResultFailure -> q00.ResultFailure(result.error)
                    else -> throw a3.e_2()
                }
            }
            7 -> {
                // When servicesProvider yields no licenseObserver, the branch returns null instead
                // of Unit. That lets the caller tell that no notification was made.
                val observer = ((captured as drm.DrmV2LicenseClient).servicesProvider.invoke() as app.image.DrmServices).licenseObserver
                return if (observer != null) {
                    // Passes true only when the status given on construction equals 601. Any other
                    // status passes false.
                    observer.notifyStatus(resumeLabel == 601)
                    Unit
                } else null
            }
            8 -> {
                try {
                    DrmRenewScheduler.validationTrigger.validate(captured as DrmLicenseProvider)
                } finally {
                    // The finally block runs whether validate returns or throws. The pending task
                    // is cleared only when tw.d0_2.y reports true for the current context.
                    if (tw.d0_2.y(coroutineContext)) DrmRenewScheduler.setPendingTask(null)
                }
                return Unit
            }
            9 -> {
                val notesView = captured as BookNotesView
                // Steps run in a fixed order. Services are synced first and a ReaderEvent is
                // posted. Then the note editor is unbound before the view is reset and its adapter
                // refreshed.
                app.tts4.SdkInitializer.instance().servicesSync.sync()
                qy.d_2.b().f(app.event.ReaderEvent())
                notesView.noteEditor.bind(null)
                notesView.reset()
                notesView.notesAdapter.refresh()
                return Unit
            }
            10 -> {
                return (captured as tw.r).z()
            }
            11 -> {
                val view = captured as WebView
                // The value of cancellable.r() becomes this branch's result. If it is the
                // suspension marker, the coroutine suspends until ScriptCallback, which holds the
                // same cancellable, is handed the script result.
                return suspendCoroutineUninterceptedOrReturn { continuation ->
                    val cancellable = tw.l(1, m7.a_2.q(continuation))
                    cancellable.s()
                    // The script calls window.wdFixedImageBookmark only if the page defines it,
                    // and otherwise evaluates to null.
                    view.evaluateJavascript(
                        "window.wdFixedImageBookmark ? window.wdFixedImageBookmark() : null",
                        ScriptCallback(0, cancellable)
                    )
                    cancellable.r()
                }
            }
            12 -> {
                val composite = captured as app.scope.ScopeComposite
                try {
                    (composite.second as ReaderSuspendAction).invoke()
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so it still stops the coroutine. Every other
                    // Throwable goes to ReaderFormatFunction and the branch returns Unit.
                    throw e
                } catch (e: Throwable) {
                    (composite.third as ReaderFormatFunction).invoke(e)
                }
                return Unit
            }
            13 -> {
                val view = captured as View
                return suspendCoroutineUninterceptedOrReturn { continuation ->
                    val cancellable = tw.l(1, m7.a_2.q(continuation))
                    cancellable.s()
                    val listener = LayoutReadyListener(0, cancellable)
                    // The listener holds the cancellable, and ReaderCleanupHandler is registered
                    // on it through h with both the view and that listener. That handler therefore
                    // has what it needs to detach the listener.
                    view.addOnLayoutChangeListener(listener)
                    cancellable.h(ReaderCleanupHandler(2, view, listener))
                    cancellable.r()
                }
            }
            14 -> {
                return (captured as ReadiumHost).awaitReady()
            }
            15 -> {
                val channel = (captured as app.config.ClientConfig).channel as vw.j_2
                return tw.d0_2.n(ReaderSuspendTask(channel, 8))
            }
            16 -> {
                // The ref starts at ws.y_2.a before ReaderFlowCollector, which shares it with the
                // shelf adapter, sees any change. As in kind 4, the throw is reached only if
                // collect returns.
                val ref = kotlin.jvm.internal.b0_2(0)
                ref.a = ws.y_2.a
                val flow = DownloadManager.stateTracker.changes as ww.y0_2
                flow.a.collect(app.callbacks.ReaderFlowCollector(5, ref, captured as app.shelf.ShelfBookAdapter))
                throw a3.e_2()
            }
            17 -> {
                tw.d0_2.N(ax.e_2.c, app.callbacks.CoroutineTaskContinuation(captured as app.archive.PrefetchTaskA, null, 9))
                return Unit
            }
            18 -> {
                val task = captured as app.archive.PrefetchTaskB
                try {
                    // Any Exception from the dispatched task is logged through Timber.a.b and
                    // swallowed, so this branch still returns Unit. Kinds 17, 20 and 21 have no
                    // such catch.
                    tw.d0_2.N(ax.e_2.c, app.callbacks.CoroutineTaskContinuation(task, null, 10))
                } catch (e: Exception) {
                    Timber.a.b(e)
                }
                return Unit
            }
            19 -> {
                return (captured as app.archive.PrefetchTaskC).receiver.receive()
            }
            20 -> {
                tw.d0_2.N(ax.e_2.c, app.callbacks.CoroutineTaskContinuation(captured as app.archive.PrefetchTaskA, null, 12))
                return Unit
            }
            21 -> {
                tw.d0_2.N(ax.e_2.c, app.callbacks.CoroutineTaskContinuation(captured as app.archive.PrefetchTaskD, null, 13))
                return Unit
            }
            22 -> {
                val activity = captured as ShelfSearchActivity
                try {
                    val repository = app.tts4.SdkInitializer.instance().storeRepository
                    // The search always asks for page 1, using the activity's current search type,
                    // keyword, filter key and sort order.
                    val result = repository.searchStore(
                        1,
                        activity.searchType,
                        activity.searchState.keyword,
                        activity.storeAdapter().filterKey,
                        activity.storeAdapter().sortOrder?.value
                    )
                    // A null result still shows results, with no items, a total of 0 and page 1.
                    val pagination = result as Pagination?
                    ShelfSearchActivity.showStoreResults(
                        activity,
                        pagination?.items,
                        pagination?.totalCount ?: 0,
                        pagination?.page ?: 1,
                        true
                    )
                } catch (e: Exception) {
                    // On failure the list stops loading, searching is cleared and the store
                    // adapter is emptied. A header is then set that shows the keyword with a count
                    // of 0.
                    activity.resultList().setLoading(false)
                    activity.isSearching = false
                    activity.storeAdapter().clear(activity)
                    val adapter = activity.storeAdapter()
                    val title = activity.getString(
                        com.pelnetec.talnenia.R.string.search_in_store_title,
                        activity.searchState.keyword,
                        0
                    )
                    adapter.setHeader(1, title)
                } finally {
                    // Runs on both success and failure, so the loading dialog never stays open
                    // after this branch. It is dismissed only if still showing.
                    if (activity.loadingDialog.isShowing) {
                        activity.loadingDialog.dismiss()
                    }
                }
                return Unit
            }
            23 -> {
                val data = (captured as app.datastore.PreferenceStore).dataStore.getData()
                // When ww.r.p yields no preferences, the branch returns ws.y_2.a instead of
                // reading preferences.a().
                val preferences = ww.r.p(data) as t5.b_2?
                return if (preferences != null) preferences.a() else ws.y_2.a
            }
            24 -> {
                val holder = captured as g1.TimestampHolder
                // A timestamp of 0 or below skips the whole branch. For a positive value,
                // tw.d0_2.o(2000L) must return before the timestamp is reset to 0.
                if (holder.readTimestamp() > 0L) {
                    tw.d0_2.o(2000L)
                    holder.writeTimestamp(0L)
                }
                return Unit
            }
            25 -> {
                val session = captured as android.support.v4.media.session.r
                val dispatcher = (session.b as app.telemetry.AppSession).ioDispatcher()
                // The result of running the continuation on the session's ioDispatcher becomes
                // this branch's result.
                return tw.d0_2.N(dispatcher, app.callbacks.CoroutineTaskContinuation(session, null, 15))
            }
            26 -> {
                try {
                    analytics.EventProcessor.process(captured as app.core3.AppComponent)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown. Any other Exception is logged with its message and
                    // stack trace, and the branch completes with Unit.
                    throw e
                } catch (e: Exception) {
                    app.logging.AppLogger.error("logEvent/processEvent failed: " + e.message, "EventLogger")
                    e.printStackTrace()
                }
                return Unit
            }
            27 -> {
                // Kinds 27, 28 and the else branch share this load. A null profile leaves the
                // screen untouched.
                val profile = app.tts4.SdkInitializer.instance().userRepository.loadUserInfo(true) as UserProfile?
                if (profile != null) {
                    (captured as AccountSecurityActivity).showUserInfo(profile)
                }
                return Unit
            }
            28 -> {
                val profile = app.tts4.SdkInitializer.instance().userRepository.loadUserInfo(true) as UserProfile?
                if (profile != null) {
                    (captured as EditAccountActivity).showUserInfo(profile)
                }
                return Unit
            }
            else -> {
                val profile = app.tts4.SdkInitializer.instance().userRepository.loadUserInfo(true) as UserProfile?
                if (profile != null) {
                    val activity = captured as EditNameActivity
                    activity.editNameEditText.requestFocus()
                    // The keyboard is requested after focus is set, since the edit text must have
                    // focus to receive input.
                    val manager = activity.getSystemService("input_method") as InputMethodManager
                    manager.showSoftInput(activity.editNameEditText, InputMethodManager.SHOW_IMPLICIT)
                    activity.editNameEditText.setText(profile.name)
                    // Setting the selection after setText places the caret at the end of the new
                    // name. For a name of length 5, the selection is 5.
                    activity.editNameEditText.setSelection(activity.editNameEditText.text.length)
                }
                return Unit
            }
        }
    }

}
