/*
 * Runs the sleep timer countdown and keeps the reader screen and the global TTS overlay showing
 * the remaining time. Each tick writes the remaining time into the shared
 * SleepTimerController.state and then sends a formatted label to every registered listener. When
 * the timer finishes, it resets that state, stops TTS playback if it is playing, hides the full
 * player and clears each listener's timer label. Listener updates are skipped when state.flags is
 * null, but the state fields are still written first.
 */
package app.sleeptimer

import android.os.CountDownTimer

import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity

import app.tts2.TtsTextFormat
import app.tts2.TtsUiCoordinator

import kotlinx.coroutines.flow.update

import app.tts4.GlobalTtsOverlay

import tts.TtsPlaybackController
import tts.TtsSingleton

class ReaderCountdownTimer(millis: Long, interval: Long) : CountDownTimer(millis, interval) {

    override fun onTick(untilFinished: Long) {
        val state = SleepTimerController.state
        state.remainingMillis = untilFinished
        // remainingMillis is stored before this check, so the shared state stays current even when
        // listeners are not notified.
        if (state.flags == null) return
        SleepTimerController.listeners.forEach { listener ->
            // index 0 is the reader screen, any other index the global TTS overlay
            when (listener.index) {
                0 -> {
                    val activity = listener.value as ReadiumReaderActivity
                    // return@forEach skips only this listener, so the overlay still updates while
                    // the reader's TTS is not ready.
                    if (!activity.ttsReady) return@forEach
                    val timerText = TtsTextFormat.formatTimer(untilFinished)
                    activity.ttsSnapshot = timerText
                    activity.refreshUi()
                }
                else -> {
                    val overlay = listener.value as GlobalTtsOverlay
                    overlay.timerText = TtsTextFormat.formatTimer(untilFinished)
                    // The overlay's label is also copied into the shared TtsUiCoordinator state,
                    // so anything collecting that state sees the new text.
                    TtsUiCoordinator.state.update {
                        it.copy(timerRemainingLabel = overlay.timerText)
                    }
                }
            }
        }
    }

    override fun onFinish() {
        val state = SleepTimerController.state
        state.remainingMillis = 0L
        // The timer is marked inactive before the flags check, so a finished timer always reads as
        // inactive.
        state.active = false
        if (state.flags == null) return

        // isInitialized is checked first because requireInstance is only called once the singleton
        // exists.
        if (TtsSingleton.isInitialized) {
            val tts = TtsSingleton.requireInstance()
            if (TtsPlaybackController.isActiveState(tts.state.value)) {
                tts.stop()
            }
        }

        TtsUiCoordinator.showFullPlayer(false)

        SleepTimerController.listeners.forEach { listener ->
            when (listener.index) {
                0 -> {
                    val activity = listener.value as ReadiumReaderActivity
                    // The snapshot is cleared even when TTS is not ready, but the UI is refreshed
                    // only when it is.
                    activity.ttsSnapshot = null
                    if (activity.ttsReady) activity.refreshUi()
                }
                else -> {
                    val overlay = listener.value as GlobalTtsOverlay
                    overlay.timerText = null
                    overlay.publishUiState()
                }
            }
        }
    }
}
