/*
 * Dispatches the overlay's menu callbacks for chapter navigation, voice selection, speech-rate
 * changes and the sleep timer. Each branch asks TtsUiCoordinator whether a reader is attached. If
 * one is, it works through the reader activity and refreshes with updateTtsPanel. If not, it works
 * through the GlobalTtsOverlay controller and refreshes with publishUiState. When TtsSingleton is
 * initialized, the branches record analytics and drive the shared engine. Otherwise they fall back
 * to the controller's engine or write the "tts_speed" preference directly.
 */
package app.tts4

import android.util.Log
import app.ttsui.TtsUiHelpers
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import app.sleeptimer.SleepTimerController
import app.sleeptimer.SleepTimerState
import app.tts2.TtsPlayerUiState
import app.tts2.TtsTextFormat
import app.tts2.TtsUiCoordinator
import app.tts3.VoiceDataState
import tts.TtsSingleton

/**
 * Callback shared by the TTS overlay; [caseId] selects the action:
 * 0 opens a chapter, 1 selects a voice, 2 changes the speech rate, any other value sets the sleep timer.
 */
class TtsActionLambda(
    @JvmField val controller: GlobalTtsOverlay,
    @JvmField val caseId: Int,
) : Function1<Any?, Unit> {
    /**
     * The params value is cast without a check in each case. It must be an Int for case 0 and the
     * timer, a String for case 1 and a Float for case 2, or the cast throws ClassCastException.
     */
    override fun invoke(params: Any?) {
        when (caseId) {
            0 -> {
                val index = params as Int
                if (TtsSingleton.isInitialized) {
                    // Analytics is recorded only when the singleton exists, but the chapter switch
                    // below runs either way.
                    TtsSingleton.analytics().trackChapterNavigate("chapter_menu")
                }
                controller.switchToChapter(index, null)
            }
            1 -> {
                val voiceCode = params as String
                // The whole voice branch does nothing unless the singleton is up and reports this
                // voice code as supported.
                if (TtsSingleton.isInitialized && TtsSingleton.requireInstance().supportsVoice(voiceCode)) {
                    if (!TtsUiCoordinator.isReaderAttached) {
                        // The engine's available-voice list supplies the install state and display
                        // name. A code missing from that list yields null, which the next check
                        // treats like an installed voice.
                        val installedVoice = (if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().voices.availableVoices() else emptyList()).find { it.voiceId == voiceCode }
                        // Only an explicit NOT_INSTALLED opens the install guide; a null lookup
                        // falls through to selection.
                        if (installedVoice?.availability == VoiceDataState.NOT_INSTALLED) {
                            controller.openVoiceInstallGuide()
                        } else {
                            val currentEngine = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().currentVoiceId() else controller.controller().voiceId
                            val isSameVoice = voiceCode == currentEngine
                            Log.d("GlobalTtsOverlay", "selectVoice: selected=$voiceCode, current=$currentEngine, same=$isSameVoice")
                            // The cast assumes the coordinator currently holds a TtsPlayerUiState;
                            // any other state type throws here.
                            val currentState = TtsUiCoordinator.state.value as TtsPlayerUiState
                            // Nothing to do when the voice is already the selected one
                            if (!currentState.voiceGroups.any { group ->
                                    group.voices.any { voice -> voice.voiceId == voiceCode && voice.isSelected }
                                }
                            ) {
                                val outcome = if (TtsSingleton.isInitialized) {
                                    TtsSingleton.requireInstance().selectVoice(voiceCode)
                                } else {
                                    val legacyEngine = controller.controller()
                                    // Server voices carry their remote id after the "server:" prefix
                                    legacyEngine.setManualPlaybackVoice(
                                        voiceCode,
                                        if (voiceCode.startsWith("server:")) voiceCode.removePrefix("server:").takeIf { it.isNotEmpty() } else null
                                    )
                                    null
                                }
                                // The state is read again after selection so that the label is
                                // built from the voice groups as they stand after the switch.
                                val voiceOptions = (TtsUiCoordinator.state.value as TtsPlayerUiState).voiceGroups
                                // An unknown voice passes an empty display name, leaving
                                // voiceLabel to work from the code and the groups.
                                val finalMessage = TtsUiHelpers.voiceLabel(voiceCode, installedVoice?.displayName ?: "", voiceOptions)
                                // The outcome is null on the fallback path, so only the label
                                // reaches switchMessage. A null result means no toast is shown.
                                val toastMessage = TtsUiHelpers.switchMessage(controller.host, outcome?.message, finalMessage)
                                if (toastMessage != null) {
                                    ToastUtils.show(toastMessage)
                                }
                                // The panel is closed first and then overlay state is republished,
                                // so the new selection and the closed panel appear in one update.
                                controller.showVoicePanel(false)
                                controller.publishUiState()
                            }
                        }
                    } else {
                        val coordinator = TtsUiCoordinator.state
                        // In reader mode, a missing reader handle ends the callback without any
                        // feedback.
                        val readerVm = TtsUiCoordinator.readerHandle ?: return
                        val activity = readerVm.activity
                        if (!TtsSingleton.isInitialized || !TtsSingleton.requireInstance().supportsVoice(voiceCode)) {
                            return
                        }
                        // In reader mode, the install state comes from the reader activity's own
                        // voice list rather than from the engine's list.
                        val installedVoice = activity.voices.find { it.voiceId == voiceCode }
                        if (installedVoice?.availability == VoiceDataState.NOT_INSTALLED) {
                            // Only "yue" voices get the extra scroll hint before the install guide
                            // opens.
                            if (installedVoice.language == "yue") {
                                ToastUtils.show(R.string.tts_voice_install_scroll_hint)
                            }
                            activity.openVoiceInstallGuide()
                        } else {
                            val currentState = coordinator.value as TtsPlayerUiState
                            // This repeats the overlay branch's check: a code already marked
                            // selected in any group causes no switch and no toast.
                            val isSameVoice = currentState.voiceGroups.any { group ->
                                group.voices.any { voice -> voice.voiceId == voiceCode && voice.isSelected }
                            }
                            if (!isSameVoice) {
                                val outcome = TtsSingleton.requireInstance().selectVoice(voiceCode)
                                val voiceOptions = (coordinator.value as TtsPlayerUiState).voiceGroups
                                // The name is the installed display name if known, otherwise it is
                                // resolved from the code with the default voice string as the
                                // fallback.
                                val voiceName = installedVoice?.displayName
                                    ?: TtsTextFormat.resolveVoiceName(activity, voiceCode, activity.getString(R.string.tts_voice_default))
                                val finalMessage = TtsUiHelpers.voiceLabel(voiceCode, voiceName, voiceOptions)
                                activity.showVoicePanel(false)
                                val toastMessage = TtsUiHelpers.switchMessage(activity, outcome.message, finalMessage)
                                if (toastMessage != null) {
                                    ToastUtils.show(toastMessage)
                                }
                            }
                        }
                    }
                }
            }
            2 -> {
                val speed = params as Float
                if (TtsUiCoordinator.isReaderAttached) {
                    val readerVm = TtsUiCoordinator.readerHandle
                    if (readerVm != null) {
                        val activity = readerVm.activity
                        if (TtsSingleton.isInitialized) {
                            // The FromRate value is read from the reader settings before
                            // setSpeechRate, so it records the old rate. For example, a change
                            // from 1.0 to 1.5 logs the two formatted values.
                            TtsSingleton.analytics().track("V1_TTS_Rate_Change", "FromRate", TtsTextFormat.formatSpeed(activity.ttsSettings().speed), "ToRate", TtsTextFormat.formatSpeed(speed))
                            TtsSingleton.requireInstance().setSpeechRate(speed)
                        } else {
                            // Without the engine the new rate is only persisted under "tts_speed",
                            // and the panel update below reads it back.
                            activity.ttsSettings().prefs.edit().putFloat("tts_speed", speed).apply()
                        }
                        activity.updateTtsPanel()
                        ToastUtils.show(activity.getString(R.string.tts_speed_changed_toast, TtsTextFormat.formatSpeed(speed)))
                    }
                } else {
                    // The old rate is captured before any change so that FromRate holds the
                    // previous speed.
                    val oldRate = controller.controller().speed
                    val fromRate = TtsTextFormat.formatSpeed(oldRate)
                    val toRate = TtsTextFormat.formatSpeed(speed)
                    if (TtsSingleton.isInitialized) {
                        TtsSingleton.analytics().track("V1_TTS_Rate_Change", "FromRate", fromRate, "ToRate", toRate)
                        TtsSingleton.requireInstance().setSpeechRate(speed)
                    } else {
                        controller.controller().prefs.edit().putFloat("tts_speed", speed).apply()
                    }
                    // The overlay path shows no toast; it only republishes state.
                    controller.publishUiState()
                }
            }
            else -> {
                val minutes = params as Int
                if (TtsUiCoordinator.isReaderAttached) {
                    val readerVm = TtsUiCoordinator.readerHandle
                    if (readerVm != null) {
                        val activity = readerVm.activity
                        // In reader mode, values outside MINUTE_OPTIONS are ignored without
                        // feedback. The overlay branch below has no such check.
                        if (minutes in SleepTimerState.MINUTE_OPTIONS) {
                            // Only positive minutes are tracked. Zero still goes through start
                            // below and is reported as disabling the timer.
                            if (minutes > 0) {
                                if (TtsSingleton.isInitialized) {
                                    TtsSingleton.analytics().track("V1_TTS_Timer_Set", "TimerMinutes", minutes.toString())
                                }
                            }
                            SleepTimerController.start(minutes)
                            val timerState = SleepTimerController.state
                            // If the timer is not active after start, for example when minutes is
                            // 0, the label is formatted from 0 ms.
                            val ms = if (timerState.active) timerState.remainingMillis else 0L
                            activity.sleepTimerLabel = TtsTextFormat.formatTimer(ms)
                            activity.updateTtsPanel()
                            if (minutes == 0) {
                                ToastUtils.show(R.string.tts_timer_disabled_toast)
                            } else {
                                ToastUtils.show(activity.getString(R.string.tts_timer_enabled_toast, minutes))
                            }
                        }
                    }
                } else {
                    // Unlike the reader branch, any minute value reaches start here, including
                    // ones outside MINUTE_OPTIONS.
                    if (minutes > 0) {
                        if (TtsSingleton.isInitialized) {
                            TtsSingleton.analytics().track("V1_TTS_Timer_Set", "TimerMinutes", minutes.toString())
                        }
                    }
                    SleepTimerController.start(minutes)
                    val timerState = SleepTimerController.state
                    val ms = if (timerState.active) timerState.remainingMillis else 0L
                    // The overlay keeps the formatted text on the controller and republishes it;
                    // no toast confirms the change.
                    controller.timerText = TtsTextFormat.formatTimer(ms)
                    controller.publishUiState()
                }
            }
        }
    }
}
