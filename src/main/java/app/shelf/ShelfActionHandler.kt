/*
 * Reacts to menu picks on the folder book list screen, and chooses its behaviour by the case index
 * it was built with. Index 0 takes a group-management menu item and opens either a rename dialog
 * filled with the group's title or a confirmation to dissolve the group. Any other index takes a
 * shelf item action, but only while the activity's adapter has books selected. That action opens a
 * remove-from-shelf or remove-from-group confirmation, or a folder picker with the current folder
 * preselected. Confirmed choices go to FolderActionCallback and ShelfAction instances, which are
 * told apart by the numbers they are built with.
 */
package app.shelf

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import app.trial.RemoveFromShelfDialog
import app.trial.RemoveFromShelfDialogConfig
import groupcallback.ItemLongClickListenerHelper
import app.dialog.BookGroupDialog
import app.dialog.BookGroupRow
import app.dialog.CreateBookGroupDialog
import app.sync.ShelfAction
import app.shelf2.GroupManageMenuItem
import app.shelf2.ShelfItemAction
import app.compat.AndroidUtils

class ShelfActionHandler(private val activity: FolderBookListActivity, private val caseIndex: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (caseIndex) {
            0 -> {
                // Under index 0 the item must be a GroupManageMenuItem, or the cast throws.
                val menuItem = item as GroupManageMenuItem
                activity.exitSelectionPending.value = false
                // Matches on the item's test id, and an id other than these two does nothing.
                when (menuItem.testId) {
                    "screen.shelf.folder.rename_group" -> {
                        val groupTitle = AndroidUtils.getString(R.string.change_group_name)
                        // No dialog opens when the activity has no current group.
                        activity.shelfBook?.let { group ->
                            val dialog = CreateBookGroupDialog(activity, null)
                            dialog.show()
                            dialog.titleView.text = groupTitle
                            val groupName = group.title
                            dialog.inputEditText.setText(groupName)
                            if (groupName != null) {
                                // Puts the cursor after the old name, but no further than the
                                // dialog's maximum length. For example, a 30-character name with
                                // maxLength 20 places it at 20.
                                dialog.inputEditText.setSelection(Math.min(groupName.length, dialog.maxLength))
                            }
                            // The rename result from the dialog goes to a listener bound to this
                            // group and activity.
                            dialog.listener = GroupRenameListener(group, activity)
                        }
                    }
                    "screen.shelf.folder.dissolve_group" -> {
                        val dialogConfig = RemoveFromShelfDialogConfig(
                            R.string.shelf_dissolve_group_title,
                            R.string.shelf_dissolve_group_confirm,
                            R.string.shelf_dissolve_group_message,
                            false
                        )
                        // FolderActionCallback built with 5 and a lambda running ShelfAction(15)
                        // are passed with the dissolve strings to the dialog.
                        val dialog = RemoveFromShelfDialog(activity, FolderActionCallback(activity, 5), { ShelfAction(15).invoke() }, dialogConfig)
                        dialog.show()
                    }
                }
            }
            else -> {
                // Any non-zero index expects a ShelfItemAction, and another type makes this cast
                // throw.
                val action = item as ShelfItemAction

                val shelfAdapter = activity.bookAdapter
                val selectedBooks = shelfAdapter.selectedBooks
                // With an empty selection, every action is ignored.
                if (selectedBooks.isNotEmpty()) {
                    when (action) {
                        ShelfItemAction.REMOVE_FROM_SHELF -> {
                            // 移出书架
                            val purchasedTitle = R.string.shelf_remove_from_shelf_title
                            // The trial string fills the config's second slot, which the dissolve
                            // and remove-from-group configs fill with their confirm strings.
                            val trialTitle = R.string.trial_remove_from_purchased_shelf_confirm
                            val purchasedMessageId = R.string.shelf_remove_from_shelf_message
                            val dialogConfig = RemoveFromShelfDialogConfig(
                                purchasedTitle,
                                trialTitle,
                                purchasedMessageId,
                                true
                            )
                            RemoveFromShelfDialog(activity, FolderActionCallback(activity, 0), { ShelfAction(13).invoke() }, dialogConfig)
                                .show()
                        }

                        ShelfItemAction.REMOVE_FROM_GROUP -> {
                            // Remove-from-group is offered only when the activity has no category
                            // id; otherwise the action does nothing.
                            if (!activity.hasCategoryId()) {
                                val dialogConfig = RemoveFromShelfDialogConfig(R.string.shelf_remove_from_group_title, R.string.shelf_remove_from_group_confirm, R.string.shelf_remove_from_group_message, false)
                                RemoveFromShelfDialog(activity, FolderActionCallback(activity, 1), { ShelfAction(14).invoke() }, dialogConfig).show()
                            }
                        }
                        ShelfItemAction.MOVE_TO_FOLDER -> {
                            // 添加至/移动至文件夹
                            val archiveInfo = activity.shelfBook ?: return
                            val shelfAdapter = activity.bookAdapter
                            // toList copies the selection, so later changes to selectedBooks do
                            // not alter the list the dialog was given.
                            val recordList = shelfAdapter.selectedBooks.toList()
                            val bookGroupDialog = BookGroupDialog(activity, recordList)
                            bookGroupDialog.listener = ItemLongClickListenerHelper(7, activity, bookGroupDialog)
                            bookGroupDialog.show()
                            val archiveId = archiveInfo.clientArchiveId
                            val bookAdapter = bookGroupDialog.bookAdapter
                            val groups = bookAdapter.items
                            if (groups != null) {
                                // Marks the row whose client archive id matches the current
                                // folder, so the picker opens on the folder the books are in. Only
                                // the first match is used, and with no match nothing is
                                // preselected.
                                for (i in groups.indices) {
                                    // Every row is cast to BookGroupRow, and a row of another type
                                    // would throw.
                                    val bookRecord = groups[i] as BookGroupRow
                                    if (bookRecord.archive.clientArchiveId == archiveId) {
                                        val bookAdapterInner = bookGroupDialog.bookAdapter
                                        bookAdapterInner.selectedPosition = i
                                        bookAdapterInner.notifyDataSetChanged()
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                return
            }
        }
    }
}
