package com.pelnetec.talnenia.tools.download

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

// Kind 1 reruns kind 0 whenever the dialog's owner is resumed; kind 0 collects the consent flow.
internal class ConsentDialogCollector(
    private val kind: Int,
    private val dialog: ConsentDialog
) : suspend (CoroutineScope) -> Unit {
    /**
     * Kind 0 collects directly. Any other kind runs kind 0 under repeatOnLifecycle, which suspends
     * until the owner is destroyed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            collectConsent()
        } else {
            dialog.owner.repeatOnLifecycle(Lifecycle.State.RESUMED, ConsentDialogCollector(0, dialog))
        }
    }

    private suspend fun collectConsent() {
        try {
            dialog.consent.promptFlow.collect { prompt ->
                // The prompt state is written before any show or dismiss; a prompt is shown only
                // while the activity is alive, as showing a window for a dead activity can throw.
                dialog.pending.value = prompt
                val activity = dialog.owner
                if (prompt == null) {
                    dialog.dismiss()
                } else if (!dialog.isShowing && !activity.isFinishing && !activity.isDestroyed) {
                    dialog.show()
                }
            }
        } finally {
            // This runs however collection ends, including cancellation when the owner drops below
            // RESUMED, so every run clears pending and dismisses.
            dialog.pending.value = null
            dialog.dismiss()
        }
    }
}
