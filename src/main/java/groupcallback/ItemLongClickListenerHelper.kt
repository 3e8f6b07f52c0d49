package groupcallback

import android.view.View
import app.dialog.BookGroupDialog
import app.sync3.ShelfRepository
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import calls.MoveBooksCall
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import core.AppComponents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import shelfstore.CreateFolderCall
import ui.base.ViewEventListener
import ui.toast.ToastUtils

/**
 * Listener of the folder picker; [kind] selects the role. Kind 7: the folder screen's "move to
 * folder" picker moves the selected books into the folder picked (or just created), then leaves
 * selection mode, reloads the list, syncs the shelf and closes the picker. Cancel keeps the
 * selection.
 */
class ItemLongClickListenerHelper(
    private val kind: Int,
    private val activity: FolderBookListActivity,
    private val dialog: BookGroupDialog,
) : ViewEventListener {

    override fun onViewEvent(view: View, name: String, data: Any?) {
        when (kind) {
            7 -> {
                val folderId: String = when (name) {
                    "SELECT_FOLDER" -> (data as ShelfArchiveItemEntity).clientArchiveId
                    "CREATE_FOLDER" -> {
                        val folder = try {
                            val store = AppComponents.shelfHolder().value
                            store.runInTransaction(CreateFolderCall(store, data as String), true)
                        } catch (e: Throwable) {
                            ErrorReporter2.reportError(e)
                            null
                        }
                        // Without a new folder nothing is moved and the picker stays open.
                        if (folder == null) {
                            ToastUtils.show(R.string.shelf_group_create_failed)
                            return
                        }
                        folder.clientArchiveId
                    }
                    else -> return
                }
                if (folderId.isEmpty()) return
                val books = activity.bookAdapter.selectedBooks.toList()
                // A failed move is reported; the selection is still cleared and the list reloaded.
                try {
                    val store: ShelfRepository = AppComponents.shelfHolder().value
                    store.runInTransaction(MoveBooksCall(books, folderId), true)
                } catch (e: Throwable) {
                    ErrorReporter2.reportError(e)
                }
                activity.bookAdapter.exitSelectionMode()
                activity.resetAndRefresh()
                MainScope().launch(Dispatchers.IO + ErrorReporter2.dispatcher) { SdkInitializer.requireSdk().syncClient.syncShelfList() }
                dialog.dismiss()
                ToastUtils.show(if (name == "CREATE_FOLDER") R.string.shelf_group_created else R.string.shelf_group_moved)
            }
            else -> throw IllegalArgumentException("ItemLongClickListenerHelper kind $kind")
        }
    }
}
