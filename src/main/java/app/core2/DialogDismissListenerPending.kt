package app.core2

import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderTaskRunnable
import app.util.Analytics
import app.trial.TrialEndDialog
import app.trial.BookReadTrialFeature

/** Members of DialogDismissListener that nothing in the app calls; moved out unchanged: they need ReaderTaskRunnable, which exists nowhere. The branch of type 3 and up (a trial-end dialog of a BookReadTrialFeature; BookReadTrialFeature clears its own endDialog in its own dismiss listener). */
private class DialogDismissListenerPending {
    // onDismiss, when (type):
            else -> {
                val trialDialog = value as TrialEndDialog
                with(owner as BookReadTrialFeature) {
                    // The field is cleared only if it still holds this dialog, so a replacement
                    // dialog survives.
                    if (trialEndDialog == trialDialog) {
                        trialEndDialog = null
                    }
                    if (!trialDialog.buttonClicked) {
                        Analytics.logEvent(
                            "trial_end_dialog_dismiss",
                            "book_id",
                            bookId
                        )
                    }
                    // The follow-up task is posted to the reader activity's UI thread.
                    val readerActivity: ReadiumReaderActivity = accessController.activity
                    readerActivity.runOnUiThread(ReaderTaskRunnable(readerActivity, 12))
                }
            }
}
