/*
 * Runs one of several deferred overlay jobs chosen by caseId: hiding the full player, raising the
 * overlay views, speaking the trial-end hint, cleaning up after that hint, or republishing UI
 * state. The hint job creates a TextToSpeech engine on controller.tts, and the cleanup job shuts
 * that engine down and clears it. The cleanup job also resets trialPromptShown and delayedTask
 * before notifying the controller.
 */
package app.tts4

import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import app.util9.AppUtil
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
                // The capsule is raised before the full player, so the full player ends up last in
                // the child order.
                controller.capsuleView?.bringToFront()
                controller.fullPlayerView?.bringToFront()
                controller.capsuleView?.elevation = 100f
            }
            2 -> {
                val activity = controller.host
                // A finishing or destroyed host gets its hint state released, and no engine is
                // created.
                if (activity.isFinishing || activity.isDestroyed) {
                    controller.releaseHint()
                    return
                }
                val hint = activity.getString(R.string.trial_tts_end_hint)
                // The application context keeps the engine from holding the activity. Once init
                // succeeds the hint is spoken at once (QUEUE_FLUSH); when it ends, fails, or the
                // engine cannot start, the overlay is refreshed.
                controller.tts = TextToSpeech(activity.applicationContext) { status ->
                    if (status == TextToSpeech.SUCCESS) {
                        controller.tts?.setLanguage(AppUtil.currentLocale)
                        controller.tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                            override fun onStart(utteranceId: String?) {}
                            override fun onDone(utteranceId: String?) = controller.postOverlayUpdate()
                            @Deprecated("Deprecated in Java")
                            override fun onError(utteranceId: String?) = controller.postOverlayUpdate()
                        })
                        // The utterance id makes the progress listener report onDone or onError
                        // for this hint, which triggers the overlay update.
                        controller.tts?.speak(hint, TextToSpeech.QUEUE_FLUSH, null, "global_trial_end_hint")
                    } else {
                        Log.w("GlobalTtsOverlay", "[TRIAL] 全局试听结束提示 TTS 初始化失败，直接清理播放态")
                        controller.postOverlayUpdate()
                    }
                }
            }
            3 -> {
                controller.trialPromptShown = false
                controller.delayedTask = null
                // The engine is shut down and cleared even when the host is gone. Only the
                // onHintFinished callback depends on the host still being alive.
                controller.tts?.shutdown()
                controller.tts = null
                if (!controller.host.isFinishing && !controller.host.isDestroyed) {
                    controller.onHintFinished()
                }
            }
            else -> {
                // Any unlisted case id just republishes overlay state.
                controller.publishUiState()
            }
        }
    }
}
