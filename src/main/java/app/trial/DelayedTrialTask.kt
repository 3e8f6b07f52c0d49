/*
 * A Runnable whose work depends on mode. Mode 0 creates a TextToSpeech for the trial-end hint
 * string with a TtsInitListener; any other mode clears the loading flag and posts reader task 13
 * to the activity's UI thread. Both paths first check that the owner is not disposed and that its
 * access controller is available.
 */
package app.trial

import android.speech.tts.TextToSpeech
import app.tts4.TtsInitListener
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReaderTaskRunnable

// mode 0：播报试读结束提示；其他：在界面线程执行阅读器任务
class DelayedTrialTask(
    private val owner: BookReadTrialFeature,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // When the owner is gone or access is unavailable, isLoading is cleared and no
                // speech engine is created.
                if (owner.isDisposed || !owner.accessController.isAvailable()) {
                    owner.isLoading = false
                    return
                }
                val text = owner.context.getString(R.string.trial_tts_end_hint)
                // The new engine is stored on owner, replacing whatever reference was held there.
                owner.tts =
                    TextToSpeech(
                        owner.context,
                        TtsInitListener(2, owner, text)
                    )
            }
            else -> {
                // Cleared before any early return, whereas mode 0 clears isLoading only on its
                // failure path.
                owner.isLoading = false
                if (owner.isDisposed) return
                if (!owner.isTrial) return
                if (!owner.accessController.isAvailable()) return
                val activity = owner.accessController.activity
                activity.runOnUiThread(
                    ReaderTaskRunnable(activity, 13)
                )
            }
        }
    }
}
