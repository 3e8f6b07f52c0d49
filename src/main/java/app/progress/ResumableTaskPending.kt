package app.progress

import actor.SerialActor
import android.net.Uri
import android.view.View
import android.webkit.WebView
import bus.MessageBus
import collectors.TargetCollector
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadRunner
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderMainTask
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import content.ContentState
import core.AppServices
import app.tts4.ErrorReporter2 as ErrorReporter
import events.ProgressEvent
import gesture.GestureScopes
import handlers.SessionCancelHandler
import home.HomeDetailTask
import httpclient.HttpEngine
import httperrors.EngineClosedException
import httprequest.RequestData
import images.ImageLoader
import input.FlagCollector
import input.InputHandler
import input.InputState
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import layout.LayoutCollector
import layout.LayoutSource
import library.ShelfItem
import loading.LoadingDialog
import messages.RefreshEvent
import modifiers.ModifierNode
import opener.BookOpener
import books.BookEntry
import outline.OutlineItem
import platform.AnimationPolicy
import platform.CompositionViews
import platform.InputService
import platform.PlatformScope
import pointer.PointerScope
import popup.PopupFrameCallback
import popup.PopupLayout
import predicates.StatePredicate
import preferences.PreferenceSet
import readers.PageStateReader
import redeem.RedeemCollectJob
import redeem.RedeemCollector
import redeem.RedeemLaunchTask
import redeem.RedeemStateCollector
import runtime.RecomposeHost
import runtime.RuntimeSupport
import settings.SettingsStore
import storage.RangeReader
import store.StoreSession
import store.StoreValue
import store.StoreWriter
import store.WriteScope
import sync.ProgressListenerHost
import sync.SyncListener
import sync.SyncManager
import sync.SyncRequest
import sync.SyncTarget
import tasks.PeriodicJob
import tasks.TaskInfo
import textinput.ActiveSession

/**
 * Members of ResumableTask that nothing in the app calls; moved out unchanged: the `when (kind)` branches
 * 0, 2-9, 11-28 and the old else branch (no constructor call with those kinds; they need Compose, Ktor and
 * kotlinx.coroutines internals or classes that exist nowhere). Branch 1 is built only by redeem.RedeemCollectJob,
 * which only branch 1 itself builds; it needs a RedeemBookActivity shape (public viewModel.uiState, RedeemBookUiState,
 * RedeemEvent) that exists nowhere.
 */
private class ResumableTaskPending(private val kind: Int, private val extra: Int, private val first: Any?, private val second: Any?) {
    suspend fun invoke(receiver: Any?): Any? =
        when (kind) {
            1 -> {
                val activity = second as RedeemBookActivity
                val scope = receiver as CoroutineScope
                // The launch comes before collect because collect suspends this body for as long
                // as the flow keeps running.
                scope.launch(ErrorReporter.handler, block = RedeemCollectJob(activity, 0))
                activity.viewModel.uiState.collect(RedeemCollector(activity, 1))
                Unit
            }

            0 -> {
                val state = first as WebPageState
                RuntimeSupport.snapshotFlowOf(PageStateReader(8, state))
                    .collect(TargetCollector(11, second as WebView))
                Unit
            }

            2 -> {
                val engine = first as HttpEngine
                val job = engine.coroutineContext[Job]
                // A missing or inactive job counts as a closed engine, and the request is never
                // executed.
                if (job == null || !job.isActive) {
                    throw EngineClosedException("Client already closed", 3)
                }
                engine.execute(second as RequestData)
            }

            3 -> {
                withContext(Dispatchers.Main, ReaderMainTask(first as ContentState, second as OutlineItem, null, 10))
                Unit
            }

            4 -> {
                GestureScopes.detect(first as PointerScope, InputHandler(second as InputState, 2))
                Unit
            }

            5 -> {
                io.sentry.config.ValueBase.i(second as List<*>, receiver as StoreSession)
                Unit
            }

            6 -> {
                @Suppress("UNCHECKED_CAST")
                val block = first as suspend (Any?) -> Any?
                block((second as StoreValue).value)
            }

            7 -> {
                StoreWriter.writeAll(second as StoreWriter, receiver as WriteScope)
                Unit
            }

            8 -> {
                val actor = second as SerialActor
                // Entering with a zero or negative count would break the loop, since
                // decrementAndGet would pass zero without ever equalling it.
                check(actor.remaining.counter.get() > 0)
                // Drains queued messages until the pending count reaches zero.
                do {
                    // If the actor's scope is cancelled, draining stops before the next receive
                    // and the remaining messages are never consumed.
                    actor.scope.coroutineContext.ensureActive()
                    actor.consumer(actor.queue.receive())
                } while (actor.remaining.counter.decrementAndGet() != 0)
                Unit
            }

            9 -> {
                val opener = first as BookOpener
                val host = opener.activity
                try {
                    val opened = try {
                        BookOpener.open(opener, second as BookEntry, false)
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown rather than reported and turned into false, so
                        // a cancelled open still propagates.
                        throw e
                    } catch (e: Exception) {
                        ErrorReporter.report(e)
                        false
                    }
                    // The loading dialog is only dismissed when opening did not succeed.
                    if (opened) return Unit
                } catch (e: Throwable) {
                    // Any throwable, including cancellation, also hides the loading dialog before
                    // propagating.
                    LoadingDialog.setShowing(host, false)
                    throw e
                }
                LoadingDialog.setShowing(host, false)
                Unit
            }

            11 -> {
                try {
                    @Suppress("UNCHECKED_CAST")
                    (first as suspend () -> Any?).invoke()
                } catch (e: CancellationException) {
                    // Cancellation must not reach the error callback; only ordinary exceptions are
                    // handed to it.
                    throw e
                } catch (e: Exception) {
                    @Suppress("UNCHECKED_CAST")
                    (second as (Exception) -> Any?).invoke(e)
                }
                Unit
            }

            12 -> {
                DownloadRunner.execute(first as DownloadRunner, second as TaskInfo)
                Unit
            }

            13 -> {
                val scope = receiver as CoroutineScope
                while (scope.isActive) {
                    // The delay comes first, so the job first runs 30000 ms after start. delay
                    // also throws if the scope is cancelled.
                    delay(30000L)
                    (second as PeriodicJob).task()
                }
                Unit
            }

            14 -> {
                // The setting is saved and the refresh posted only when the flag is set. The
                // callback is invoked with false either way.
                if ((first as Ref.BooleanRef).element) {
                    SettingsStore.save(extra)
                    MessageBus.getDefault().post(RefreshEvent(true))
                }
                @Suppress("UNCHECKED_CAST")
                (second as (Boolean) -> Any?).invoke(false)
            }

            15 -> {
                val current = receiver as PreferenceSet
                // The edit block works on a copy of the entries and does not change current. The
                // edited copy is what this body returns.
                val edited = PreferenceSet(current.entries().toMutableMap(), false)
                @Suppress("UNCHECKED_CAST")
                (second as suspend (PreferenceSet) -> Any?).invoke(edited)
                edited
            }

            16 -> {
                val reader = second as RangeReader
                val source = reader.source
                val offset = reader.offset
                val chunk = source.read(b4_2.K(offset, 1L + offset))
                reader.toResult(chunk)
            }

            17 -> {
                val scope = receiver as PlatformScope
                val service = second as InputService
                // This never resumes normally. It ends only through cancellation, which runs
                // SessionCancelHandler.
                suspendCancellableCoroutine<Nothing> { continuation ->
                    val state = service.inputState
                    val connection = state.connection
                    connection.open()
                    state.session.set(ActiveSession(state, connection))
                    continuation.invokeOnCancellation(SessionCancelHandler(20, scope, service))
                }
            }

            18 -> {
                val recomposer = first as RecomposeHost
                val view = second as View
                try {
                    // This waits for the first state that the predicate accepts.
                    recomposer.state.first(StatePredicate(2, 2, null))
                } finally {
                    // The tag is cleared only if the view still points at this recomposer, so a
                    // context installed later is left in place. This runs even if the wait is
                    // cancelled.
                    if (CompositionViews.compositionContextOf(view) === recomposer) {
                        view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                    }
                }
                Unit
            }

            19 -> {
                @Suppress("UNCHECKED_CAST")
                (first as SharedFlow<Any?>).collect(TargetCollector(13, second))
            }

            20 -> {
                b4_2.h(first as LayoutSource, LayoutCollector(0, second as ModifierNode))
                Unit
            }

            21 -> {
                (first as ImageLoader).delegate.Z(second as Uri)
                Unit
            }

            22 -> {
                val scope = receiver as CoroutineScope
                // Polls once per frame and repositions the popup when its anchor moved on screen.
                while (scope.isActive) {
                    if (coroutineContext[AnimationPolicy.Key] != null) {
                        throw ClassCastException()
                    }
                    RuntimeSupport.frameClockOf(coroutineContext).awaitFrame(PopupFrameCallback.IDLE)
                    val popup = second as PopupLayout
                    val location = popup.locationOnScreen
                    // While the popup is detached its position is not compared or updated; polling
                    // continues on the next frame.
                    if (!popup.isAttachedToWindow) {
                        continue
                    }
                    // Copy the old coordinates out first, because getLocationOnScreen overwrites
                    // the same array with the current ones.
                    val x = location[0]
                    val y = location[1]
                    popup.composeView.getLocationOnScreen(location)
                    if (x == location[0] && y == location[1]) {
                        continue
                    }
                    popup.updatePosition()
                }
                Unit
            }

            23 -> {
                val manager = first as SyncManager
                val request = second as SyncRequest
                // Holding the manager's lock keeps the released check and collectChanges together,
                // so a concurrent holder of the same lock cannot interleave.
                synchronized(manager) {
                    if (manager.released) ws.x_2.a else manager.collectChanges(request, extra, manager.clock.now())
                }
            }

            24 -> {
                val manager = first as SyncManager
                val event = second as ProgressEvent
                for (listener: SyncListener in manager.listeners) {
                    listener.onProgress(manager.owner, extra, event.current, event.total)
                }
                Unit
            }

            25 -> {
                val target = second as SyncTarget
                val manager = first as SyncManager
                if (manager.shouldSync(target)) {
                    manager.schedule(target)
                }
                Unit
            }

            26 -> {
                @Suppress("UNCHECKED_CAST")
                (second as Flow<Any?>).collect(ww.n_2(receiver as ProducerScope<Any?>, 0))
                Unit
            }

            27 -> {
                @Suppress("UNCHECKED_CAST")
                val latest = first as Ref.ObjectRef<Any?>
                // A null element means nothing is pending. Clearing it ensures each stored value
                // is emitted at most once.
                val value = latest.element ?: return Unit
                latest.element = null
                @Suppress("UNCHECKED_CAST")
                (second as FlowCollector<Any?>).emit(if (value !== xw.c_2.b) value else null)
                Unit
            }

            28 -> {
                @Suppress("UNCHECKED_CAST")
                (second as Flow<Any?>).collect(ww.n_2(receiver as ProducerScope<Any?>, 1))
                Unit
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val collector = receiver as FlowCollector<Any?>
                val flag = Ref.BooleanRef()
                ww.e1_2.j(second as xw.x_2, FlagCollector(11, flag, collector))
            }
        }
}
