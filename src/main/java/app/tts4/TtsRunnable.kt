package app.tts4

import android.speech.tts.TextToSpeech
import android.view.View
import com.pelnetec.talnenia.R

/**
 * Deferred overlay task; [caseId] selects which one runs.
 */
class TtsRunnable(
    @JvmField val controller: GlobalTtsOverlay,
    @JvmField val caseId: Int,
) : Runnable {
    override fun run() {
        when (caseId) {
            0 -> {
                controller.fullPlayerView?.visibility = View.GONE
            }
            1 -> {
                controller.capsuleView?.bringToFront()
                controller.fullPlayerView?.bringToFront()
                controller.capsuleView?.elevation = 100f
            }
            2 -> {
                val activity = controller.host
                // If the activity is finishing or destroyed, the hint is released instead of
                // creating a TextToSpeech engine.
                if (activity.isFinishing || activity.isDestroyed) {
                    controller.releaseHint()
                    return
                }
                val hint = activity.getString(R.string.trial_tts_end_hint)
                // The application context keeps the engine from holding the activity. The listener
                // receives the hint text to speak once init completes.
                controller.tts = TextToSpeech(activity.applicationContext, TtsInitListener(0, controller, hint))
            }
            3 -> {
                // Hint state is cleared and the engine shut down before onHintFinished. The
                // callback runs only while the activity is still alive.
                controller.trialPromptShown = false
                controller.delayedTask = null
                controller.tts?.shutdown()
                controller.tts = null
                if (!controller.host.isFinishing && !controller.host.isDestroyed) {
                    controller.onHintFinished()
                }
            }
            else -> {
                controller.publishUiState()
            }
        }
    }
}
