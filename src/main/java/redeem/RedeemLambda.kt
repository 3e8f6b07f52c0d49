package redeem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.util7.BaseState
import download.DownloadProgressContent
import app.trial.DownloadingState
import app.trial.ErrorState
import app.trial.ReadyState as FinishedState
import app.trial.IdleState
import app.trial.TrialDownloadingDialog

/**
 * Two-argument callback shared by several call sites; [kind] selects which body runs
 * and [target] is the object that body works on.
 */
class RedeemLambda(@JvmField val kind: Int, @JvmField val target: Any?) : Function2<Any?, Any?, Any?> {

    /**
     * Argument order differs from the primary constructor: target comes first, the middle Int is
     * never read, and kind is last.
     */
    constructor(target: Any?, ignored: Int, kind: Int) : this(kind, target)

    /**
     * Draws the trial download dialog's content (kind 12, the only kind the app builds; the other
     * bodies are in RedeemLambdaPending) and returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            else -> {
                val dialog = target as TrialDownloadingDialog
                val composer = p1 as Composer
                val changed = p2 as Int
                val shouldRun = (changed and 3) != 2
                if (shouldRun || !composer.skipping) {
                    var progress = (dialog.progress.value as Number).toLong()
                    val totalBytes = (dialog.totalBytes.value as Number).toLong()
                    val errorShown = dialog.errorShown.value
                    val downloading = dialog.downloading.value
                    // errorShown takes precedence over all progress values.
                    val state: BaseState = if (errorShown) {
                        ErrorState.INSTANCE
                    } else if (downloading && totalBytes > 0L) {
                        if (progress < 0L) {
                            progress = 0L
                        }
                        // Progress at or beyond totalBytes gives FinishedState rather than a full
                        // DownloadingState.
                        if (progress >= totalBytes) {
                            FinishedState.INSTANCE
                        } else {
                            // For example, progress 300 of totalBytes 1200 gives 0.25; negative
                            // progress was already raised to 0.
                            DownloadingState((progress.toFloat() / totalBytes).coerceIn(0.0f, 1.0f))
                        }
                    } else {
                        IdleState.INSTANCE
                    }
                    val content: @Composable () -> Unit = { DownloadProgressContent(state, dialog.onDismissCallback) }
                    // At run time a composable lambda is a (Composer, Int) function.
                    @Suppress("UNCHECKED_CAST")
                    (content as (Composer, Int) -> Unit).invoke(composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
    }
}
