/*
 * Runs one of several unrelated suspend bodies, chosen by resumeKind, and treats firstArg and
 * secondArg as that body's typed inputs. input matters only in the flow-forwarding cases. The
 * bodies restore reader navigation, apply reader settings, set up session lifecycle listening and
 * a session fallback, animate drag and blink values, collect frame-timed scrolls, read byte ranges
 * from a stream, page through search results and run trial-gated work. Each body casts its fields
 * on entry, so a kind paired with the wrong arguments fails at the first cast. Most bodies return
 * Unit, while the scroll, viewport, stream, trial and library bodies return the value of their
 * final call.
 */
package app.tasks3

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.withStarted
import animation.MotionSpec
import animation.SuspendStep
import app.holder3.ScrollController
import app.holder3.ScrollTarget
import app.holder3.ValueHolder
import app.holder3.ViewportState
import app.state.CommonUtils
import app.state.SessionChangeListener
import app.state.SessionData
import app.state.SessionDataTransform
import app.state.SessionLifecycleListener
import app.state.SessionUpdateType
import app.state.SessionsComponent
import app.trial.BookReadTrialFeature
import app.trial.TrialTimer
import app.util7.StateReducers
import books.BookInfo
import broadcast.SessionChangeTask
import callbacks.FrameActions
import collectors.ScrollCollector
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.gms.internal.measurement.l4_2
import di.ServiceLocator
import drm.TrialGate
import errors.ReadFailure
import flow.ChannelSource
import flow.FlowOperator
import frame.FrameCallback
import frame.FrameClocks
import gestures.DragState
import geometry.PackedOffset
import java.io.IOException
import java.io.InputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import models.SearchResult
import network.ApiClient
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import direction.Locator
import outcome.Failure
import outcome.Success
import pages.PageListener
import paging.SearchPaging
import registry.SubscriberRegistry
import requests.RequestRunner
import resources.StreamError
import resources.StreamResource
import search.SearchController
import searchapi.ClientTasks
import searchapi.SearchRequest
import streams.StreamReaders
import text.TextStyles
import timing.TrialCallback
import v2.ScrollEffects

/**
 * Suspend task that dispatches on its case index, one body per original lambda.
 */
class CoroutineTask(
    var firstArg: Any?,
    val secondArg: Any?,
    private val resumeKind: Int,
) : suspend (Any?) -> Any? {

    /**
     * Leaves firstArg null, which suits bodies that only read secondArg, such as the forwarding
     * cases 4 to 6.
     */
    constructor(secondArg: Any?, resumeKind: Int) : this(null, secondArg, resumeKind)

    /**
     * The when is used as an expression, so the chosen branch's value becomes the task's result,
     * and the early returns in cases 2 and 8 yield Unit directly.
     */
    override suspend fun invoke(input: Any?): Any? {
        return when (resumeKind) {
            0 -> {
                // The body below suspends until the fragment's view lifecycle has reached at least
                // STARTED, and only then resolves the locator.
                val fragment = firstArg as EpubNavigatorFragment
                val savedState = secondArg as Bundle?
                fragment.viewLifecycleOwner.withStarted {
                    // The saved locator wins over the fragment's own one.
                    val locator = savedState?.let { g5_2.q(it, "locator", Locator::class.java) as Locator? }
                        ?: fragment.c
                    // If neither the saved state nor the fragment supplies a locator, no
                    // navigation happens.
                    if (locator != null) {
                        fragment.t(locator)
                    }
                }
                Unit
            }
            1 -> {
                val c1 = firstArg as RecordFactoryC
                // The previous settings are read before mutableSettings is replaced, so the
                // comparison below sees the old values.
                val previous = c1.settings.value as ReaderSettings
                val updated = c1.settingsPolicy.settingsFor(secondArg as ReaderPreferences)
                c1.mutableSettings.value = updated
                // The layout is derived from the new settings plus the configured defaults, so it
                // must be updated after the settings are assigned.
                c1.layout.update { StateReducers.withSettings(it, updated, c1.config.defaults) }
                // A RelayoutRequest is sent only when one of these five fields differs, and a
                // change to any other field updates settings and layout without one.
                if (previous.scroll != updated.scroll || previous.fontFamily != updated.fontFamily ||
                    previous.columnCount != updated.columnCount || previous.spread != updated.spread ||
                    previous.verticalText != updated.verticalText
                ) {
                    c1.events.send(RelayoutRequest)
                }
                Unit
            }
            2 -> {
                val sessions = firstArg as SessionsComponent
                val settings = sessions.settings
                val subscribers = SubscriberRegistry.registeredSubscribers()
                // none is true on an empty registry, so listening is skipped both when there are
                // no subscribers and when none has data collection enabled.
                if (subscribers.values.none { it.subscriber.isDataCollectionEnabled() }) {
                    Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
                    return Unit
                }
                // Settings are refreshed before the flag is read. A local override wins over the
                // remote value, and if neither is set, sessions count as enabled.
                settings.updateSettings()
                val enabled = settings.localOverride.sessionEnabled()
                    ?: settings.remote.sessionEnabled()
                    ?: true
                if (!enabled) {
                    Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events.")
                } else {
                    val app = sessions.app
                    app.checkNotDeleted()
                    // The listener is added only after checkNotDeleted has run on the app.
                    app.lifecycleListeners.add(SessionLifecycleListener(0))
                }
                Unit
            }
            3 -> {
                val sessionData = secondArg as SessionData
                val c1 = firstArg as CommonUtils
                try {
                    // On the normal path the stored session data is updated through the transform,
                    // and the catch block runs only if that update throws.
                    c1.dataStore.updateData(SessionDataTransform(c1, null, 1))
                } catch (e: Exception) {
                    Log.d("FirebaseSessions", "App foregrounded, failed to update data. Message: " + e.message)
                    // As a fallback, an expired session is replaced in localSessionData with its
                    // background time cleared. The change task is launched in a new scope on the
                    // listener's background context, so notifying subscribers does not wait for
                    // it.
                    if (c1.isSessionExpired(sessionData)) {
                        val newSession = c1.sessionGenerator.generateNewSession(sessionData.sessionDetails)
                        c1.localSessionData = sessionData.copy(sessionDetails = newSession, backgroundTime = null)
                        val listener = c1.sessionListener as SessionChangeListener
                        CoroutineScope(listener.backgroundContext)
                            .launch(block = SessionChangeTask(listener, newSession, null))
                        c1.notifySubscribers(newSession.sessionId, SessionUpdateType.FALLBACK)
                    }
                }
                Unit
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                (secondArg as ChannelSource).collectTo(input as ProducerScope<Any?>)
                Unit
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                (secondArg as FlowOperator).flowCollect(input as FlowCollector<Any?>)
                Unit
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                (secondArg as FlowCollector<Any?>).emit(input)
                Unit
            }
            7 -> {
                (firstArg as DragState).offset.animateTo(PackedOffset(0L), secondArg as MotionSpec)
                Unit
            }
            8 -> {
                // A frame is awaited before the pending scroll is read, and a null flow ends the
                // task with Unit.
                FrameClocks.of(coroutineContext).awaitFrame(FrameCallback(0, FrameActions(12)))
                val flow = (firstArg as ScrollController).pendingScroll() ?: return Unit
                flow.collect(ScrollCollector(15, secondArg as ScrollTarget))
            }
            9 -> {
                // The previous blink job is cancelled and joined first, so its finally block has
                // reset alpha before this body sets it to 1.
                val h = secondArg as ValueHolder
                (firstArg as Job?)?.cancelAndJoin()
                // Toggles the value every 500 ms while blinking; it is reset to 0 when the task ends.
                try {
                    h.alpha.setFloatValue(1.0f)
                    // When not blinking, alpha stays at 1 until the task is cancelled.
                    if (!h.blinking) {
                        awaitCancellation()
                    }
                    while (true) {
                        delay(500L)
                        h.alpha.setFloatValue(0.0f)
                        delay(500L)
                        h.alpha.setFloatValue(1.0f)
                    }
                } finally {
                    h.alpha.setFloatValue(0.0f)
                }
            }
            // Returns whatever ScrollEffects.observe returns for this viewport and page listener.
            10 -> ScrollEffects.observe(firstArg as ViewportState, secondArg as PageListener)
            11 -> {
                val range = secondArg as LongRange?
                try {
                    // A start of 0 reads from the beginning of the resource.
                    val offset = range?.first?.takeIf { it != 0L }
                    // For example, range 10..19 opens at offset 10 and reads count 10 bytes, while
                    // 0..99 opens with no offset and reads 100 bytes. A null range reads through
                    // l4_2.F instead.
                    when (val result = (firstArg as StreamResource).openStream(offset)) {
                        is Success -> {
                            val stream = result.value as InputStream
                            // use closes the stream even if reading throws.
                            val bytes = stream.use {
                                if (range != null) {
                                    StreamReaders.read(stream, range.count())
                                } else {
                                    l4_2.F(stream)
                                }
                            }
                            Success(bytes)
                        }
                        is Failure -> Failure(result.value)
                    }
                } catch (e: IOException) {
                    // Only IOExceptions from opening or reading become a Failure wrapping
                    // ReadFailure, and other exceptions propagate to the caller.
                    Failure(ReadFailure(StreamError(e)))
                }
            }
            12 -> {
                @Suppress("UNCHECKED_CAST")
                val function = secondArg as (Boolean) -> Unit
                val c1 = firstArg as SearchController
                val paging = c1.paging as SearchPaging
                try {
                    // The first page requests 22 items and every later page requests 10.
                    val pageSize = if (paging.page == 1) 22 else 10
                    val repository = ServiceLocator.get().searchRepository
                    val query = c1.query as String
                    val language = TextStyles.languageCode((c1.book as BookInfo).language)
                    val page = paging.page
                    (repository.client as ApiClient).ensureConnected()
                    val session = repository.session as android.support.v4.media.session.r
                    val client = session.b as ApiClient
                    val result = RequestRunner.run(
                        client,
                        SearchRequest(null, session, query, language, page, pageSize),
                        ClientTasks(client, null, 6),
                    ) as SearchResult?
                    if (result != null) {
                        paging.totalPages = result.totalPages
                        // Results are added, the query is recorded and the controller is notified
                        // before the page counter advances.
                        paging.addResults(result.items)
                        paging.query = c1.query as String
                        c1.notifyResultsChanged()
                        val current = paging.page
                        // For example, page 2 of 3 gives hasMore true and next page 3, while page
                        // 3 of 3 gives hasMore false and page 4.
                        paging.hasMore = current < paging.totalPages
                        paging.page = current + 1
                        function.invoke(true)
                    } else {
                        // A null result or any exception stops further paging and reports false to
                        // the callback, and the page counter stays unchanged.
                        paging.hasMore = false
                        function.invoke(false)
                    }
                } catch (e: Exception) {
                    paging.hasMore = false
                    function.invoke(false)
                }
                Unit
            }
            13 -> {
                val j = secondArg as BookReadTrialFeature
                val c1 = firstArg as TrialGate
                // throttle runs both before and after the timed measurement. The measured value is
                // the task's result, and limitMillis, the step and the callback are all built from
                // the same gate and feature.
                c1.throttle()
                val elapsed = TrialTimer.shared.measure(
                    c1.limitMillis,
                    SuspendStep(c1, j, null, 1),
                    TrialCallback(c1, j, null, 28),
                )
                c1.throttle()
                elapsed
            }
            else -> {
                (firstArg as TrialGate).throttle()
                val repository = ServiceLocator.get().libraryRepository
                repository.update(secondArg as ArrayList<*>)
            }
        }
    }
}
