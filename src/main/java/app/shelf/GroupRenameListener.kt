package app.shelf

import android.app.Dialog
import account.store.SyncTransaction
import app.dialog.OnBookGroupCreateListener
import app.shelf.entity.BookProgress
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import core.AppComponents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import transactions.TransactionHelper

/**
 * Confirms the folder screen's "rename group" dialog: the archive [group] gets the new name in the
 * user database (queued for upload), the screen title follows and the shelf is synced.
 */
class GroupRenameListener(
    private val group: BookProgress,
    private val activity: FolderBookListActivity,
) : OnBookGroupCreateListener {

    override fun onConfirm(dialog: Dialog, name: String) {
        try {
            AppComponents.shelfHolder().value.runInTransaction({ db ->
                // Renames the archive and queues it for upload (SyncTransaction kind 2).
                db?.let { TransactionHelper.inTransaction(it.dao, SyncTransaction(it, name, group.clientArchiveId, 2)) }
            }, true)
        } catch (e: Throwable) {
            ErrorReporter2.reportError(e)
            return
        }
        group.title = name
        activity.titleLayout.setTitle(name)
        MainScope().launch(Dispatchers.IO + ErrorReporter2.dispatcher) { SdkInitializer.requireSdk().syncClient.syncShelfList() }
    }
}
