/*
 * Handles a dialog being dismissed in one of three ways chosen by type, casting owner and value to
 * whatever that case expects; any other type does nothing.
 */
package app.core2

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.pelnetec.talnenia.ui.SetPasswordActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import analytics.Analytics
import app.trial.TrialEndDialog
import app.vault.UserScope
import tts2.TtsActiveSessionSnapshot
import app.tts4.ErrorReporter2
import dialog.PromptDialog
import kotlinx.coroutines.launch

class DialogDismissListener(val type: Int, val owner: Any?, val value: Any?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when(type) {
            0 -> {
                val activity = owner as SetPasswordActivity
                val userScope = value as UserScope?
                with(activity) {
                    // The reset runs in a coroutine tied to the activity's lifecycle, and
                    // ErrorReporter2.handler receives its failures, including the throw from !!
                    // when userScope is null.
                    lifecycleScope.launch(ErrorReporter2.handler) {
                        onPasswordReset(userScope!!)
                    }
                }
            }
            1 -> {
                with(owner as BookNoteDetailActivity) {
                    // The field is cleared only if it still equals the dismissed dialog, so a
                    // newer dialog stored there is kept.
                    if (loadFailedDialog == value as PromptDialog?) {
                        loadFailedDialog = null
                    }
                }
            }
            2 -> {
                val trialDialog = owner as TrialEndDialog
                val snapshot = value as TtsActiveSessionSnapshot
                // The dismiss is logged only when no button was clicked, with the snapshot's
                // resourceId sent as book_id.
                if (!trialDialog.buttonClicked) {
                    Analytics.logEvent(
                        "trial_end_dialog_dismiss",
                        "book_id",
                        snapshot.resourceId
                    )
                }
            }
        }

    }
}
