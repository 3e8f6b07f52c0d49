/*
 * Performs shelf work for the trial feature in one of three modes chosen by className. A value of
 * 0 checks whether the book is on the local shelf, 1 removes it through the shelf client, and any
 * other value prepares the remove dialog config. Each mode reads owner.bookId, runs its SDK work
 * in the launching context, and passes the result to the UI by switching to Dispatchers.Main.
 */
package app.trial

import com.pelnetec.talnenia.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2
import app.shelf.entity.ReaderSettings
import app.tts4.SdkInitializer
import app.reader.file.ReaderCoroutine
import view.ShelfStateCoroutine

class TrialShelfRemoveCoroutine(
    val owner: BookReadTrialFeature,
    val className: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (className) {
            0 -> checkShelf()
            1 -> removeFromShelf()
            else -> showRemoveDialog()
        }
    }

    /**
     * Reads the local order and ownership state of the book and shows the remove-from-shelf
     * dialog on the main thread. Both branches currently build the same dialog.
     */
    private suspend fun showRemoveDialog() {
        val instance = owner
        val bookId = instance.bookId
        // A failing store read becomes null, which the checks below treat as no order and no
        // ownership.
        val userResource = runCatching {
            SdkInitializer.requireSdk().localStore.getUserResource(bookId)
        }.getOrNull()
        val shelfResource = runCatching {
            SdkInitializer.requireSdk().localStore.getShelfResource(bookId)
        }.getOrNull()
        val localOrderId = userResource?.localOrderId
        val originalCode = shelfResource?.ownership
        val subtitleRes: Int? = R.string.trial_remove_from_purchased_shelf_subtitle
        // A null or non-positive localOrderId counts as no order; for example, null or 0 gives
        // false, and 42 gives true.
        val hasOrder = (localOrderId ?: 0L) > 0L
        val isPurchased = originalCode == "purchased"
        val decision = if (!hasOrder && !isPurchased) {
            RemoveFromShelfDialogConfig(
                titleRes = R.string.trial_remove_from_purchased_shelf_title,
                confirmRes = R.string.trial_remove_from_purchased_shelf_confirm,
                subtitleRes = subtitleRes,
                shouldRemove = false,
            )
        } else {
            RemoveFromShelfDialogConfig(
                titleRes = R.string.trial_remove_from_purchased_shelf_title,
                confirmRes = R.string.trial_remove_from_purchased_shelf_confirm,
                subtitleRes = subtitleRes,
                shouldRemove = false,
            )
        }
        // ReaderCoroutine receives the chosen config with code 8 on the main thread.
        withContext(
            Dispatchers.Main,
            ReaderCoroutine(instance, decision, 8),
        )
    }

    private suspend fun checkShelf() {
        val instance = owner
        try {
            val sdk = SdkInitializer.requireSdk()
            // The book counts as shelved whenever findShelfItem returns a non-null item.
            val exists = sdk.localStore.findShelfItem(instance.bookId) != null
            withContext(Dispatchers.Main, ShelfStateCoroutine(instance, exists))
        } catch (e: Exception) {
            // On failure the error is only logged, and no shelf state is sent to the UI.
            Logger2.e(
                "BookReadTrialFeature",
                "[TRIAL] 检查书架状态失败: " + e.message,
            )
        }
    }

    private suspend fun removeFromShelf() {
        try {
            val bookId = owner.bookId
            val result: ReaderSettings? = SdkInitializer.requireSdk().shelfClient.removeShelfResource(bookId, true)
            // A null result is also passed on, in mode 1, whereas the add path uses mode 0.
            withContext(Dispatchers.Main, ShelfUpdateCoroutine(result, owner, 1))
        } catch (e: Exception) {
            Logger2.e(
                "BookReadTrialFeature",
                "[TRIAL] 移出书架失败: " + e.message,
            )
            // Errors follow the add path but use ShelfNetworkErrorCoroutine in mode 1.
            withContext(Dispatchers.Main, ShelfNetworkErrorCoroutine(owner, 1))
        }
    }
}
