/*
 * Handles failures for EditFeedbackActivity, with type choosing the reaction. Type 0 is a failed
 * submission; any other type clears the activity's item list.
 */
package app.feedback

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.user.feedback.EditFeedbackActivity
import ui.toast.ToastUtils

class FeedbackSubmitHandler(
    private val activity: EditFeedbackActivity,
    private val type: Int,
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        when (type) {
            0 -> {
                // Resets the flag before updateSubmitState, so the submit control is refreshed
                // from the cleared state.
                activity.submitting = false
                activity.progressDialog.dismiss()
                ToastUtils.showShortToast(R.string.send_failed_please_check)
                activity.updateSubmitState()
            }

            else -> {
                activity.setItems(null)
            }
        }
    }
}
