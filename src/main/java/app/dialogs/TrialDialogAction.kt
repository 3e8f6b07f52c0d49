package app.dialogs

import app.trial.TrialEndCallback
import app.tts4.GlobalTtsOverlay
import tts2.TtsActiveSessionSnapshot

/**
 * The trial-end dialog's buttons while the global TTS overlay shows it for [snapshot]'s book
 * ([kind] 16): the shelf button adds the book or asks before removing it, the buy button closes
 * the dialog and starts the purchase.
 */
class TrialDialogAction(
    @JvmField val kind: Int,
    @JvmField val overlay: GlobalTtsOverlay,
    @JvmField val snapshot: TtsActiveSessionSnapshot,
) : TrialEndCallback {

    override fun addToShelf() {
        overlay.updateShelf(snapshot)
    }

    override fun removeFromShelf() {
        overlay.showRemoveFromShelfDialog(snapshot)
    }

    /** The buy button does not close the dialog itself, so it is closed here first. */
    override fun exitReading() {
        overlay.trialEndDialog?.dismiss()
        overlay.purchaseTrialBook(snapshot)
    }
}
