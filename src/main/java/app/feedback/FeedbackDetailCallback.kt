/*
 * Handles the result of a feedback-detail request for FeedbackDetailActivity, with type choosing
 * the path. Type 0 casts the value to ArtifactMetadata and handles it in a coroutine on the
 * activity's lifecycleScope, with ErrorReporter2.errorCollector in its context. Any other type
 * treats the value as a Throwable, closes the progress dialog and shows a send-failure toast.
 */
package app.feedback

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.user.feedback.FeedbackDetailActivity
import app.entity.ArtifactMetadata
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import app.tts4.ErrorReporter2
import ui.toast.ToastUtils

class FeedbackDetailCallback(
    private val activity: FeedbackDetailActivity,
    private val type: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val metadata = value as ArtifactMetadata
                activity.lifecycleScope.launch(ErrorReporter2.errorCollector) {
                    handleArtifact(metadata, activity)
                }
            }
            else -> {
                // The cast throws if the failure path receives anything but a Throwable.
                value as Throwable
                activity.progressDialog.dismiss()
                ToastUtils.showShortToast(R.string.send_failed_please_check)
            }
        }
    }

    private suspend fun handleArtifact(
        metadata: ArtifactMetadata,
        activity: FeedbackDetailActivity,
    ) {
    }
}
