/*
 * Runs one of four posted jobs, chosen by kind: a TTS player-state update for the reader activity,
 * a device-orientation record built from the current configuration, a removal and renumbering pass
 * over lists held by a replay-capture strategy, and a TTS control-bar refresh. For kind 0 and the
 * last kind, timestamp carries a state token. An ERROR posted earlier is dropped once the
 * receiver's token has moved on or the live state is no longer ERROR.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.res.Configuration
import io.sentry.android.core.AppComponentsBreadcrumbsIntegration
import kotlin.jvm.internal.Ref
import app.player.PlayerState
import ttsbar.TtsControlBar
import tts.TtsSingleton

/**
 * Runnable whose work is selected by [kind].
 */
class ReadiumDispatchRunnable(
    val target: Any,
    val timestamp: Long,
    val payload: Any,
    val kind: Int,
) : Runnable {

    /**
     * Builds kind 2, with the strategy as target and the store as payload.
     */
    constructor(
        strategy: io.sentry.android.replay.capture.h_2,
        store: io.sentry.android.replay.l,
        timestamp: Long,
    ) : this(strategy, timestamp, store, 2)

    override fun run() {
        when (kind) {
            0 -> {
                val state = target as PlayerState
                val expectedTimestamp = timestamp
                val activity = payload as ReadiumReaderActivity
                // An ERROR is handled only if timestamp still equals ttsStateToken and the current
                // state is still ERROR; otherwise the whole run returns. After it is handled,
                // control falls through to the panel refresh below.
                if (state == PlayerState.ERROR) {
                    if (expectedTimestamp != activity.ttsStateToken ||
                        ReadiumReaderActivity.currentTtsState() != PlayerState.ERROR
                    ) {
                        return
                    }
                    activity.handleTtsFailure("state_error")
                }
                if (state == PlayerState.IDLE) {
                    activity.ttsHighlightIndex = -1
                    activity.decorations?.applyDecorations(DecorationGroup.TTS_CURRENT, emptyList())
                    activity.decorations?.applyDecorations(DecorationGroup.TTS_NEXT, emptyList())
                    TtsStateSets.activeStates
                    // While a restart is pending, only the highlight and decorations are cleared
                    // and the session is kept.
                    if (!activity.ttsRestartPending) {
                        activity.ttsActive = false
                        activity.ttsParagraphIndex = -1
                        activity.clearTtsQueue()
                        activity.resetTtsSession()
                        // State is IDLE on this path, so the condition always selects
                        // STOP_AND_UNBIND.
                        activity.releaseTtsService(
                            if (state != PlayerState.PLAYING && state != PlayerState.BUFFERING && state != PlayerState.LOADING)
                                TtsServiceMode.STOP_AND_UNBIND
                            else
                                TtsServiceMode.UNBIND_ONLY,
                            "state_idle"
                        )
                        // Drops any queued throttled state update so that it does not run after
                        // teardown.
                        activity.handler.removeCallbacks(activity.throttleStateRunnable)
                        // onTtsStopped is skipped once the activity is finishing or destroyed.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            activity.onTtsStopped()
                        }
                    }
                } else if (activity.ttsPanelShown) {
                    // For every non-IDLE state, including an ERROR that was just handled, the
                    // panel is redrawn only while it is shown.
                    activity.updateTtsPanel()
                    activity.renderTtsState(state)
                }
            }
            1 -> {
                val activity = target as AppComponentsBreadcrumbsIntegration
                // The timestamp is passed to io.sentry.e_2, and the configuration is attached
                // below under "android:configuration".
                val scope = timestamp as Long
                val resolvedPackage = payload as Configuration
                val source = activity.b
                // Nothing is recorded while activity.b is null.
                if (source != null) {
                    val config = activity.a.resources.configuration
                    val key = config.orientation
                    // Maps the orientation to a lowercase name: portrait gives "portrait",
                    // landscape gives "landscape", and any other value gives "undefined".
                    val size = if (key != Configuration.ORIENTATION_PORTRAIT) {
                        if (key == Configuration.ORIENTATION_LANDSCAPE) io.sentry.protocol.Device.DeviceOrientation.LANDSCAPE else null
                    } else {
                        io.sentry.protocol.Device.DeviceOrientation.PORTRAIT
                    }
                    val index = size?.name?.lowercase() ?: "undefined"
                    val breadcrumb = io.sentry.e_2(scope)
                    breadcrumb.e = "navigation"
                    breadcrumb.g = "device.orientation"
                    breadcrumb.b(index, "position")
                    breadcrumb.i = io.sentry.SentryLevel.INFO
                    val byteBuffer = io.sentry.d0_2()
                    byteBuffer.c(resolvedPackage, "android:configuration")
                    activity.b.g(breadcrumb, byteBuffer)
                }
            }
            2 -> {
                val record = target as io.sentry.android.replay.capture.h_2
                val rotation = payload as io.sentry.android.replay.l
                val alive = timestamp
                // The store is called with record.h and timestamp only when record.h is set.
                val filtered = record.h
                if (filtered != null) {
                    rotation.invoke(filtered, alive)
                }
                // This cutoff is passed to both removal predicates: record.t.b() minus the session
                // replay's g value, so 10000 and 3000 give 7000.
                val bitmap = record.t.b() - record.r.getSessionReplay().g
                val view = record.h
                val decorViewField = if (view != null) {
                    val ref = Ref.ObjectRef<String?>()
                    // Removes matching entries from view.h. The predicate writes a string into
                    // ref, which is then stored through record.l's delegate, or null is stored
                    // when view is absent.
                    view.h.removeAll(io.sentry.android.replay.h_2(bitmap, view, ref, 0))
                    ref.element
                } else {
                    null
                }
                record.l.setValue(record, io.sentry.android.replay.capture.e_2.q[2], decorViewField)
                val windowCallback = record.v
                val windowGuide = Ref.BooleanRef()
                // The predicate sets windowGuide when it removes something, and only then are the
                // remaining segments renumbered.
                windowCallback.removeAll(io.sentry.android.replay.h_2(bitmap, record, windowGuide, 1))
                if (windowGuide.element) {
                    // Each remaining segment gets its list position in a.t, and every
                    // io.sentry.rrweb.m event inside it gets the same number in d, so numbering
                    // runs 0 to size minus 1 after removals.
                    windowCallback.forEachIndexed { index, item ->
                        val segment = item as io.sentry.android.replay.capture.k_2
                        segment.a.t = index
                        val events = segment.b.b
                        if (events != null) {
                            for (event in events as Iterable<io.sentry.rrweb.b_2>) {
                                if (event is io.sentry.rrweb.m) {
                                    event.d = index
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                val state = target as PlayerState
                val expectedTimestamp = timestamp
                val controlBar = payload as TtsControlBar
                // An ERROR is acted on only if timestamp matches the bar's stateToken, the
                // singleton is ready and its playback state is still ERROR. Any mismatch returns
                // without refreshing.
                if (state == PlayerState.ERROR) {
                    if (expectedTimestamp != controlBar.stateToken) {
                        return
                    }
                    if (!TtsSingleton.isReady() ||
                        TtsSingleton.requireInstance().playbackInfo.state != PlayerState.ERROR
                    ) {
                        return
                    }
                    controlBar.showError()
                }
                // Reached for every non-ERROR state and for an ERROR that passed the checks.
                controlBar.refresh()
            }
        }
    }
}
