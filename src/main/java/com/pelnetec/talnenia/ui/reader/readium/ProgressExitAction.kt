/*
 * Decides from stored order and shelf data what happens when a trial is left, and caps the saved
 * shelf progress at the given limit when an exit is needed. Invoked as a function on a
 * UserDbHelper, it returns the chosen TrialExitAction plus the old and new progress if progress
 * was rewritten. For any non-IGNORE action it also stores the pending purchase snapshot and the
 * limit on the activity.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.alipay.PurchaseSnapshot
import app.constants.UploadStatus
import account.store.UserDbHelper
import app.trial.TrialExitAction

private class ProgressExitAction(
    private val actionType: Int,
    private val activity: ReadiumReaderActivity,
    private val autoDownload: Boolean,
    private val progressLimit: Int,
    private val pendingState: PurchaseSnapshot?
) : (UserDbHelper) -> Pair<TrialExitAction, Pair<Int, Int>?> {
    override fun invoke(local: UserDbHelper): Pair<TrialExitAction, Pair<Int, Int>?> {
        val store = local
        val state = store.getResourceExtra(activity.resourceId)
        val orderId = state?.orderId

        val shelfState = store.getResourceState(activity.resourceId)
        val purchasedTag = shelfState?.ownershipType
        val action = when (actionType) {
            1, 6 -> {
                // Only action types 1 and 6 can lead to an exit, and only when there is a positive
                // order id or the shelf marks the resource as purchased.
                val blocked = (orderId ?: 0L) > 0L || purchasedTag == "purchased"
                if (!blocked) TrialExitAction.IGNORE
                else if (autoDownload) TrialExitAction.EXIT_AND_AUTO_DOWNLOAD
                else TrialExitAction.EXIT_AND_SHOW_SHELF_HINT
            }
            else -> TrialExitAction.IGNORE
        }
        var progressPair: Pair<Int, Int>? = null
        // Progress is adjusted only for a non-IGNORE action and a non-empty resource id.
        if (action != TrialExitAction.IGNORE && activity.resourceId.isNotEmpty()) {
            store.getShelfEntity(activity.resourceId)?.let { entity ->
                val oldPct = entity.progress
                var newPct = oldPct.coerceIn(0, 100)
                // Progress beyond the limit is scaled down proportionally
                if (progressLimit in 1..99 && newPct > progressLimit) {
                    newPct = newPct.coerceIn(0, 100)
                    // E.g. with limit 50, a stored 80 becomes 80 * 50 / 100 = 40; a stored 30 is
                    // left as it is.
                    if (progressLimit > 0) newPct = (newPct * progressLimit.coerceIn(1, 100) / 100).coerceIn(0, 100)
                }
                // Only a changed value is saved, with upload status UNDONE and the current time,
                // and reported as the old-to-new pair.
                if (newPct != oldPct) {
                    entity.progress = newPct
                    store.saveShelfEntity(entity, 0L, UploadStatus.UNDONE.value, System.currentTimeMillis())
                    progressPair = oldPct to newPct
                }
            }
        }
        if (action != TrialExitAction.IGNORE) {
            activity.exitPurchaseState = pendingState to progressLimit
        }
        return action to progressPair
    }
}
