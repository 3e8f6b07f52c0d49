/*
 * Reduces fallback events into a new SpeechTtsFallbackState under the driver's lock, then acts on
 * the result outside that lock. The route change callback runs first, then each effect against the
 * playback controller, then a last network check that can feed NetworkChanged(false) back through
 * dispatchEvent. rescheduleTimers runs inside the same lock on every event, so the single pending
 * timeout and the default network callback follow the state just stored. The network callback is
 * kept in session.cachedResult, and the session's lock guards that slot.
 */
package app.integration

import android.net.ConnectivityManager
import app.audio.AudioFocusManager
import app.callbacks.CallbackDispatcher
import app.css.parse.diffSourceState
import v9.Logger2 as Logger
import app.player.PlayerState
import app.state.reduceState
import app.store.PayPalPaymentManager
import app.timer.TimeoutAction
import com.pelnetec.talnenia.R
import io.sentry.config.ValueBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import speech.EnterWaiting
import speech.NetworkChanged
import speech.PlaybackFailed
import speech.RecoveryEvent
import speech.SpeechTtsFallbackState
import speech.SpeechTtsResolverOutcome
import speech.SpeechTtsRouteChange
import speech.SwitchToLocal
import speech.TtsState
import speech.VoiceMode
import tts.PendingSwitchBack
import tts.PlaybackEventHandler
import tts.PlaybackStopLambda
import tts.ProtectedSessionRecoveryProbe
import tts.TtsPlaybackController
import voice.DispatchHolder

/**
 * 音色降级驱动：归约降级状态机事件，逐条执行产生的 effect，
 * 并按当前状态重排超时定时器与默认网络回调。
 */
class TtsFallbackDriver(
    val session: PayPalPaymentManager,
    val playback: DispatchHolder,
    val effectCallback: PlaybackEventHandler,
) {
    /**
     * Written only inside synchronized(this) in dispatchEvent; volatile so that reads made after
     * the lock is released see the latest value.
     */
    @Volatile
    var state: SpeechTtsFallbackState = SpeechTtsFallbackState.initial

    /**
     * At most one pending wake-up; each reschedule cancels it and stores the new task, or null
     * when there is no wake time.
     */
    var timeoutTask: TaskDispatcher? = null

    /** 当前是否已注册默认网络回调 */
    var fallbackActive = false

    /** 归约一条事件：更新状态、重排定时器并执行 effect */
    fun dispatchEvent(event: ValueBase) {
        // Declared outside the lock so the route callback and the effects run without holding the
        // driver's lock.
        val outcome: SpeechTtsResolverOutcome
        val routeChange: SpeechTtsRouteChange?
        synchronized(this) {
            val old = state
            outcome = reduceState(old, event, session.now())
            state = outcome.state
            routeChange = diffSourceState(old, outcome)
            // Runs before the lock is released, so the timer and the network callback match this
            // state before another event can be reduced.
            rescheduleTimers()
        }
        // A route change reaches the callback only when diffSourceState returns non-null, and
        // always before any effect runs.
        routeChange?.let { effectCallback.invoke(it) }
        if (outcome.effects.isNotEmpty()) {
            Logger.info(
                "TtsAiFallbackDriver",
                "降级状态机 event=${event::class.simpleName} route=${state.route} effects=${outcome.effects.map { it::class.simpleName }}",
            )
        }
        // Effects run in the order the reducer produced them; each branch casts
        // playback.controller to TtsPlaybackController and throws ClassCastException for any other
        // controller type.
        for (effect in outcome.effects) {
            when (effect) {
                is SwitchToLocal -> {
                    val reason = effect.reason
                    val controller = playback.controller as TtsPlaybackController
                    // Only the route flag changes here; nothing is stopped or restarted.
                    controller.routeFlags.usingLocalVoice = true
                    Logger.info("TtsPlaybackController", "AI 音色不可用，改用本机音色: reason=$reason")
                }

                is EnterWaiting -> {
                    val reason = effect.reason
                    val controller = playback.controller as TtsPlaybackController
                    controller.routeFlags.usingLocalVoice = false
                    // The clean-up runs under the controller's lock, which the switch-back branch
                    // below also takes, so a switch-back point cannot be registered halfway
                    // through it.
                    synchronized(controller) {
                        controller.pendingSwitchBack = null
                        controller.switchBackAtNextChapter = false
                        if (!controller.pendingRequests.isEmpty()) {
                            controller.cancelPendingRequests(false)
                        }
                        controller.player.stop()
                        AudioFocusManager.release(controller.audioFocus)
                        val current = controller.stateMachine.state
                        val paused = PlayerState.PAUSED
                        // Guarded so an already paused player is not re-entered and a transition
                        // the state machine refuses is skipped.
                        if (current != paused && controller.stateMachine.canEnter(paused)) {
                            controller.stateMachine.enter(paused, "等待 AI 音色恢复")
                        }
                    }
                    controller.setWaitingForAi(true)
                    val sentenceIndex = controller.sentenceIndex
                    Logger.info(
                        "TtsPlaybackController",
                        "没有可用本机 TTS，等待 AI 恢复: reason=$reason, sentenceIndex=$sentenceIndex",
                    )
                }

                // Acts only in AUTO mode: any earlier probe is cancelled before a new one starts
                // on the IO dispatcher with the chapter index, session id and waiting flag as they
                // are now.
                RecoveryEvent.BUSY_STATE -> {
                    val controller = playback.controller as TtsPlaybackController
                    if (controller.voiceSettings.currentMode() == VoiceMode.AUTO) {
                        controller.probeJob?.cancel(null)
                        val chapterIndex = controller.chapterIndex
                        val sessionId = controller.sessionId
                        val waiting = controller.waitingForAi
                        controller.probeJob = controller.scope.launch(
                            Dispatchers.IO,
                            block = ProtectedSessionRecoveryProbe(controller, waiting, chapterIndex, sessionId, null),
                        )
                    }
                }

                RecoveryEvent.FAILED_STATE -> {
                    val controller = playback.controller as TtsPlaybackController
                    // While waiting for AI, recovery restarts playback from LOADING unless the
                    // user paused or the controller is inactive; while on the local voice, a
                    // switch-back point is registered instead.
                    if (controller.waitingForAi) {
                        controller.setWaitingForAi(false)
                        if (!controller.pausedByUser && controller.isActive()) {
                            controller.stateMachine.enter(PlayerState.LOADING, "AI 音色已恢复")
                            controller.startPlayback(true)
                        }
                    } else {
                        synchronized(controller) {
                            // Exactly one of pendingSwitchBack and switchBackAtNextChapter ends up
                            // set. E.g. in chapter 3 a plan with switchOffset 12 gives
                            // PendingSwitchBack(3, 12) and false; no plan gives null and true.
                            val plan = controller.findSwitchBackPlan(controller.sentenceIndex)?.first
                            controller.pendingSwitchBack = if (plan != null) {
                                PendingSwitchBack(controller.chapterIndex, plan.switchOffset)
                            } else {
                                null
                            }
                            controller.switchBackAtNextChapter = plan == null
                            if (plan == null) {
                                Logger.info(
                                    "TtsPlaybackController",
                                    "本章没有后续 AI 分段，读完本章后由下一章切回",
                                )
                            } else {
                                Logger.info(
                                    "TtsPlaybackController",
                                    "AI 已恢复，登记切回点 switchOffset=${plan.switchOffset}, localEndIndex=${plan.localEndIndex}",
                                )
                            }
                        }
                    }
                }

                RecoveryEvent.IDLE_STATE -> {
                    val controller = playback.controller as TtsPlaybackController
                    controller.scope.launch(block = PlaybackStopLambda(0, null, controller))
                }

                is PlaybackFailed -> {
                    val controller = playback.controller as TtsPlaybackController
                    controller.setWaitingForAi(false)
                    val mode = controller.voiceSettings.currentMode()
                    val localOnly = VoiceMode.LOCAL_ONLY
                    // LOCAL_ONLY mode reports 1001 with tts_voice_local_empty; every other mode
                    // reports 1005 with tts_cloud_source_unavailable.
                    val code = if (mode == localOnly) 1001 else 1005
                    val message = controller.context.getString(
                        if (controller.voiceSettings.currentMode() == localOnly) {
                            R.string.tts_voice_local_empty
                        } else {
                            R.string.tts_cloud_source_unavailable
                        },
                    )
                    controller.reportError(code, message)
                }
            }
        }
        // Uses the same route test as needNetwork in rescheduleTimers. The state must not already
        // record the network as down (null or true passes) and the session must return false.
        // playback.completeTransition(false) then gets the first claim, and only if it returns
        // false is NetworkChanged(false) dispatched through this method again.
        val active = state
        if (
            active.route == TtsState.AI ||
            (
                active.playbackMode == VoiceMode.AUTO &&
                    (active.route == TtsState.LOCAL || active.route == TtsState.WAITING_AI)
            )
        ) {
            if (active.networkAvailable != false && session.isNetworkAvailable() == false) {
                val driver = playback
                val consumed = driver.completeTransition(false)
                if (!consumed) {
                    dispatchEvent(NetworkChanged(false))
                }
            }
        }
    }

    /** 重排超时定时器，并按当前路由注册或注销默认网络回调 */
    fun rescheduleTimers() {
        timeoutTask?.cancelPending()
        // 等待 AI 恢复最长 30 分钟
        val wakeWaitingDeadline = state.waitingSinceMs?.takeIf {
            state.route == TtsState.WAITING_AI && !state.halted
        }?.plus(1800000L)
        // Earliest of the two times; null when neither is set, which leaves no task scheduled.
        val wake = listOfNotNull(state.nextProbeAtMs, wakeWaitingDeadline).minOrNull()
        // The delay is clamped at 0, so a wake time already past fires at once.
        timeoutTask = wake?.let {
            session.scheduleDelayed(
                (it - session.now()).coerceAtLeast(0),
                TimeoutAction(5, this),
            )
        }
        val needNetwork = state.route == TtsState.AI ||
            (state.playbackMode == VoiceMode.AUTO && (state.route == TtsState.LOCAL || state.route == TtsState.WAITING_AI))
        // fallbackActive holds the last decision, so the callback is registered or unregistered
        // only when the need changes, not on every event.
        if (needNetwork == fallbackActive) return
        fallbackActive = needNetwork
        val listener = if (needNetwork) CallbackDispatcher(19, this) else null
        // The session's lock guards cachedResult, the single callback slot; with no
        // ConnectivityManager nothing is unregistered or registered.
        synchronized(session) {
            val connectivity = session.connectivityManager as ConnectivityManager? ?: return@synchronized
            val existing = session.cachedResult as TtsNetworkCallback?
            if (existing != null) {
                // Deactivated before unregistering so callbacks still arriving are dropped;
                // runCatching swallows any unregister failure.
                existing.active = false
                runCatching { connectivity.unregisterNetworkCallback(existing) }
            }
            session.cachedResult = null
            if (listener != null) {
                val created = TtsNetworkCallback(listener)
                session.cachedResult = created
                // If registration throws a RuntimeException, the callback is deactivated, the slot
                // is cleared and a warning is logged.
                try {
                    connectivity.registerDefaultNetworkCallback(created)
                } catch (throwable: RuntimeException) {
                    created.active = false
                    session.cachedResult = null
                    Logger.warn(
                        "TtsFallbackEnvironment",
                        "注册网络回调失败: ${throwable.javaClass.simpleName}",
                    )
                }
            }
        }
    }
}
