/*
 * Turns flow emissions into app reactions. Each value is cast to the type its kind expects and
 * applied to the cast target. The kinds cover migration scheduling on a Boolean change, the
 * download prompt state and its consent dialog, download preparation, Google sign-in outcomes on
 * the login and register screens, and a processing snackbar. Any kind without a branch throws.
 */
package app.drm.migration

import com.google.android.material.snackbar.Snackbar
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.ConsentDialog
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadPrompt
import com.pelnetec.talnenia.tools.download.DownloadSession
import com.pelnetec.talnenia.tools.download.PreparationEvent
import app.auth.google.GoogleLoginOutcome
import app.auth.google.acceptOutcome
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import app.tts4.BaseActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Routes each collected value to the handler selected by [kind], applied to [target].
 */
class DispatchingCollector(
    val kind: Int,
    val target: Any,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val isCharging = value as Boolean
                val worker = (target as DrmV1MigrationManager).scheduler

                // Jobs are cancelled before the trigger, so a true value clears the scheduler's
                // pending jobs and then triggers TIMER. False triggers DOWNLOADS_IDLE without
                // cancelling anything.
                if (isCharging) worker.cancelJobs()
                worker.trigger(if (isCharging) MigrationTrigger.TIMER else MigrationTrigger.DOWNLOADS_IDLE)
            }

            1 -> {
                // A null prompt is allowed and clears the session's prompt state.
                val prompt = value as DownloadPrompt?
                (target as DownloadSession).promptFlow.value = prompt
            }

            2 -> {
                val prompt = value as DownloadPrompt?
                val dialog = target as ConsentDialog
                // State is written before the show or dismiss decision, so it tracks the prompt
                // even when the activity is finishing and nothing is shown.
                dialog.promptState.value = prompt
                val activity = dialog.activity
                if (prompt == null) {
                    dialog.dismiss()
                } else if (!dialog.isShowing && !activity.isFinishing && !activity.isDestroyed) {
                    dialog.show()
                }
            }

            3 -> {
                val event = value as PreparationEvent
                DownloadSession.startIfConnected(target as DownloadSession, event)
            }

            7 -> {
                val outcome = value as GoogleLoginOutcome
                val activity = target as LoginEntryActivity
                // Outcomes that arrive after the screen is finishing or destroyed are dropped.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.viewModel.googleSignIn.acceptOutcome(outcome, activity::acceptGoogleOutcome)
                }
            }

            9 -> {
                val processing = value as Boolean
                val activity = target as BaseActivity
                // The earlier snackbar is dismissed first, so this path holds at most one. A false
                // value leaves the field null.
                activity.processingSnackbar?.dismiss()
                var snackbar: Snackbar? = null
                if (processing) {
                    snackbar = Snackbar.make(
                        activity.findViewById(android.R.id.content),
                        R.string.drm_purchase_processing,
                        Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.show()
                }
                activity.processingSnackbar = snackbar
            }

            10 -> {
                val outcome = value as GoogleLoginOutcome
                val activity = target as RegisterEntryActivity
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // Same guard as kind 7, but the outcome goes through the view model's
                    // downloadController.
                    activity.getViewModel().downloadController.acceptOutcome(outcome, activity::acceptGoogleOutcome)
                }
            }

            else -> throw IllegalArgumentException("DispatchingCollector kind $kind")
        }
    }
}
