package redeem

import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity

/** Kind 0 of RedeemCollector, which nothing in the app builds (its only builder, RedeemCollectJob, collects the
 * view-model state of the page's older form, which RedeemBookViewModel does not have); moved out unchanged: it
 * needs members that exist nowhere (RedeemBookUiState.phase, ConfirmStatus.CONFIRMING and REDEEMING, the
 * bottom-sheet ComposeDialog, RedeemBookViewModel.confirmRedeem and dismissConfirm). */
private class RedeemCollectorPending(@JvmField val activity: RedeemBookActivity, @JvmField val kind: Int) {
    suspend fun emit(p1: Any?) {
        when (kind) {
            0 -> {
                val uiState = p1 as RedeemBookUiState
                val stateHolder = activity.uiState
                stateHolder.value = uiState
                val phase: ConfirmStatus = uiState.phase
                // Outside CONFIRMING and REDEEMING any open dialog is closed and the reference
                // cleared, so the next confirmation builds a fresh dialog.
                if (phase != ConfirmStatus.CONFIRMING && phase != ConfirmStatus.REDEEMING) {
                    val dialog = activity.loadingDialog
                    if (dialog != null) {
                        dialog.dismissed = true
                        dialog.dismiss()
                    }
                    activity.loadingDialog = null
                } else {
                    var dialog = activity.loadingDialog
                    // The dialog is built once and kept from CONFIRMING into REDEEMING; it reads
                    // the same stateHolder, so it sees every later state.
                    if (dialog == null) {
                        dialog = ComposeDialog(
                            activity,
                            stateHolder,
                            activity.viewModel::confirmRedeem,
                            activity.viewModel::dismissConfirm,
                        )
                        activity.loadingDialog = dialog
                        dialog.show()
                    }
                    // the dialog cannot be dismissed while the redeem request is running
                    dialog.cancelable = uiState.phase != ConfirmStatus.REDEEMING
                    dialog.setCancelable(dialog.cancelable)
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
