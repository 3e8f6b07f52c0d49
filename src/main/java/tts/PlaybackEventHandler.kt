/*
 * Handles two unrelated events, chosen by kind. For a stop event, it walks the current thread's
 * stack and maps the first recognised caller frame to a stop-source label. It records that label
 * with the player state, chapter and protected-session flag. For a route change, it logs the
 * change and feeds the analytics tracker under the tracker's lock. It then notifies the controller
 * and, on a switch to the fallback route, reports a failure stage and code.
 */
package tts

import app.tts5.TtsAnalyticsTracker
import android.app.ActivityManager
import com.pelnetec.talnenia.ui.reader.readium.ConstantBooleanSupplier
import events.RouteChangeEventFields
import speech.RouteChangeReason
import speech.SpeechTtsEvents
import speech.SpeechTtsRouteChange
import speech.VoiceMode
import telemetry.EventLogger
import telemetry.EventOptions

/**
 * Kind 0 fills a stop event with the stop source found on the call stack;
 * any other kind handles a TTS route change.
 */
class PlaybackEventHandler(private val kind: Int, private val controller: TtsPlaybackController) :
    (Any?) -> Unit {
    override fun invoke(event: Any?) {
        when (kind) {
            0 -> {
                val map = event as MutableMap<String, Any?>
                // Frames are scanned from the top of the stack, so the innermost matching caller
                // wins. If no frame matches, the source is "unknown".
                val classes = Thread.currentThread().stackTrace.firstNotNullOfOrNull { frame ->
                    val className = frame.className.removePrefix("com.pelnetec.talnenia.")
                    // The startsWith cases also match nested and lambda classes generated inside
                    // the named class. The equality cases need an exact class and method pair.
                    when {
                        className.startsWith("tts.TtsPlaybackController\$ProtectedSessionBinding") -> {
                            "protected_session"
                        }

                        className.startsWith("tts.TtsPlaybackController\$speakCompletionAnnouncement") -> {
                            "completion"
                        }

                        className == "tts.TtsPlaybackController" &&
                                frame.methodName == "release" -> "release"

                        className.startsWith("tts.service.TtsMediaService\$mediaSessionCallback") &&
                                frame.methodName == "onStop" -> "media_stop"

                        className == "tts.service.TtsMediaService" &&
                                frame.methodName == "onStartCommand" -> "notification_stop"

                        className == "tts.service.TtsMediaService" &&
                                frame.methodName == "onTaskRemoved" -> "task_removed"

                        className.startsWith("tts.service.TtsMediaService\$audioFocusListener") -> "audio_focus"

                        className == "ui.reader.readium.ReadiumReaderActivity" &&
                                frame.methodName == "exitReaderTts" -> "reader_exit"

                        className.startsWith(
                            "ui.reader.readium.ReadiumReaderActivity\$ttsPlaybackListener\$1\$onChapterExhausted",
                        ) -> "trial_end"

                        className == "base.GlobalTtsOverlayDelegate" &&
                                frame.methodName == "stopPlaybackFromGlobalTts" -> "global_exit"

                        className == "base.GlobalTtsOverlayDelegate" &&
                                frame.methodName == "handleGlobalTtsTrialEndReached" -> "global_trial_end"

                        className == "tts.ui.TtsUiCoordinator" &&
                                frame.methodName == "forceStopAndCleanup" -> "account_cleanup"

                        else -> null
                    }
                } ?: "unknown"
                val state = controller.playerState.state
                val chapter = controller.currentChapter
                val protectedInvalid = controller.protectedSessionInvalid
                map["e_stop_source"] = classes
                // The state name is lowercased, so BUFFERING is stored as buffering.
                map["e_state"] = state.name.lowercase()
                map["n_chapter"] = chapter
                map["b_protected_invalid"] = protectedInvalid
            }

            else -> {
                val route = event as SpeechTtsRouteChange
                // Lower importance values rank higher in Android, so any value at or below
                // IMPORTANCE_FOREGROUND counts as foreground.
                val processInfo = ActivityManager.RunningAppProcessInfo()
                ActivityManager.getMyMemoryState(processInfo)
                val foreground = processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                val declaredFlag = ConstantBooleanSupplier(1, foreground)
                val logger = EventLogger.instance
                // The tts.route.changed fields are built only when event logging is enabled.
                if (logger.config.enabled) {
                    logger.event(
                        "tts.route.changed",
                        EventOptions(category = "tts_fallback"),
                        RouteChangeEventFields(15, route, declaredFlag),
                    )
                }
                controller.analyticsTracker?.let { analytics ->
                    synchronized(analytics) {
                        // Routes listed in flushRoutes flush pending analytics before the
                        // route-change event is emitted.
                        if (route.to in TtsAnalyticsTracker.flushRoutes) {
                            analytics.flush()
                        }
                        // If routeChangeFields returns null, no route-change event is emitted.
                        SpeechTtsEvents.routeChangeFields(
                            analytics.sessionId,
                            analytics.chapterKey,
                            route,
                            foreground,
                        )?.let { fields ->
                            analytics.emit("V1_TTS_Route_Change", fields.toTypedArray())
                        }
                    }
                }
                // The controller is notified of every route change, before any failure reporting
                // for the fallback route.
                controller.onRouteChanged()
                if (route.to == TtsPlaybackController.FALLBACK_ROUTE) {
                    // Only the constant names are lowercased, so route.reason must already be
                    // lowercase to match. No match leaves failureReason null.
                    val failureReason = RouteChangeReason.entries.firstOrNull { reason ->
                        reason.name.lowercase() == route.reason
                    }
                    controller.analyticsTracker?.let { analytics ->
                        if (controller.voiceSettings.voiceMode() == VoiceMode.LOCAL_ONLY) {
                            controller.reportFailure(analytics, "engine_init", "engine_unavailable")
                        } else {
                            controller.reportFailure(
                                analytics,
                                if (analytics.playbackStarted) "playback" else "request_synthesis",
                                "cloud_${failureReason?.name?.lowercase() ?: "unavailable"}",
                            )
                        }
                    }
                }
            }
        }
    }
}
