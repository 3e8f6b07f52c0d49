package app.feedback

import android.content.Intent
import android.view.View
import com.pelnetec.talnenia.ui.user.feedback.HelpCenterActivity
import com.pelnetec.talnenia.ui.user.feedback.UserFeedbackListActivity
import app.constants.ChargeSource
import app.epub.ValueDispatcher
import app.tts4.SdkInitializer
import app.util9.AppUtil

/**
 * Runs one of three help-center loads for HelpCenterActivity, chosen by type: 0 loads help
 * articles, 1 chooses between the feedback list and a new feedback, and any other value updates
 * the feedback flag dot. Each path gets the SDK from SdkInitializer.requireSdk and writes the
 * result straight into the activity's views.
 */
class HelpCenterCoroutine(
    private val activity: HelpCenterActivity,
    private val type: Int,
) {
    suspend fun run() {
        when (type) {
            0 -> loadShelfList()
            1 -> checkUserFeedback()
            else -> loadFlag()
        }
    }

    private suspend fun loadShelfList() {
        activity.loadingProgressBar.visibility = View.VISIBLE
        val sdk = SdkInitializer.requireSdk()
        val language = AppUtil.getCurrentLanguage().value
        // The help articles are requested for the current app language
        val list = sdk.feedbackApi.helpArticles(language)
        // If helpArticles throws, this line and the hide below never run, so the progress bar
        // stays visible.
        activity.adapter.setItems(list.toMutableList<Any?>())
        activity.loadingProgressBar.visibility = View.GONE
    }

    private suspend fun checkUserFeedback() {
        val sdk = SdkInitializer.requireSdk()
        val list = sdk.feedbackApi.myFeedbackList()
        // A null or empty list starts a new feedback with source FROM_USER; only a non-empty list
        // opens the existing feedback list.
        if (list?.isNotEmpty() == true) {
            activity.startActivity(Intent(activity, UserFeedbackListActivity::class.java))
        } else {
            ValueDispatcher.startFeedback(activity, ChargeSource.FROM_USER)
        }
    }

    private suspend fun loadFlag() {
        val sdk = SdkInitializer.requireSdk()
        val data = sdk.feedbackApi.feedbackStatus()
        activity.flagDotView.visibility =
            if (data != null && data.feedbackStatus == 1)
                View.VISIBLE
            else
                View.GONE
    }
}
