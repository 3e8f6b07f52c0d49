package app.feedback

import android.content.Intent
import android.view.View
import com.pelnetec.talnenia.ui.user.feedback.HelpCenterActivity
import com.pelnetec.talnenia.ui.user.feedback.UserFeedbackListActivity
import app.client.RequestHost
import app.constants.ChargeSource
import app.epub.ValueDispatcher
import app.repository.FeedbackListCall
import app.repository.FeedbackTypesCall
import app.repository.RequestErrorHandler
import app.request.RequestRunner
import app.tts4.SdkInitializer
import app.util9.AppUtil
import app.util11.ListUtils

class HelpCenterCoroutine(
    private val activity: HelpCenterActivity,
    private val type: Int,
) {
    /**
     * Type 0 loads feedback types, type 1 routes to the feedback list or a new feedback, and any
     * other type refreshes the flag.
     */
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
        val repository = sdk.userRepository
        val language = AppUtil.getCurrentLanguage().value
        val remote = repository.remoteSource
        val host = remote.host as RequestHost
        // Feedback types are requested for the current app language
        val list = RequestRunner.execute(
            host,
            FeedbackTypesCall(null, remote, language, 0),
            RequestErrorHandler(host, null, 20)
        ) as List<*>?
        activity.dataAdapter.items = list?.let { ListUtils.copyList(it) }
        activity.loadingProgressBar.visibility = View.GONE
    }

    private suspend fun checkUserFeedback() {
        val sdk = SdkInitializer.requireSdk()
        val repository = sdk.userRepository
        // The session is checked before the user's feedback list is requested.
        repository.session.check()
        val remote = repository.remoteSource
        val host = remote.host as RequestHost
        val list = RequestRunner.execute(
            host,
            FeedbackListCall(null, remote, 1),
            RequestErrorHandler(host, null, 19)
        ) as List<*>?
        if (list?.isNotEmpty() == true) {
            activity.startActivity(Intent(activity, UserFeedbackListActivity::class.java))
        } else {
            ValueDispatcher.startFeedback(activity, ChargeSource.FROM_USER)
        }
    }

    private suspend fun loadFlag() {
        val sdk = SdkInitializer.requireSdk()
        val data = sdk.userRepository.myFeedbackFlag()
        // The flag shows only for status 1. Null data or any other status hides it.
        activity.flagView.visibility =
            if (data != null && data.status == 1)
                View.VISIBLE
            else
                View.GONE
    }
}
