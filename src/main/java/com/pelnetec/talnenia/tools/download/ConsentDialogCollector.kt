package com.pelnetec.talnenia.tools.download

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.drm.migration.DispatchingCollector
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
            dialog.consent.networkStateView.collect(DispatchingCollector(2, dialog))
        } finally {
            // This runs however collection ends, including cancellation when the owner drops below
            // RESUMED, so every run clears pending and dismisses.
            dialog.pending.value = null
            dialog.dismiss()
        }
    }
}
