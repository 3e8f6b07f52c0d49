/*
 * Serves as the click listener for two kinds of list row, chosen by the constructor: kind 0
 * deletes a note from a BookNotesView list, and kind 1 handles a tap on a bookshelf item. The
 * fields are loosely typed and onClick casts them back according to kind, so each constructor
 * fixes the types those casts expect. The position is captured when the listener is created, so it
 * must still match the row when the click arrives. A note delete updates the store, the local
 * list, the adapter, the listeners and the event bus in that order. A shelf tap first requires a
 * login, then either toggles selection or opens the item.
 */
package com.pelnetec.talnenia.ui.read

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import app.epub.AppHelper
import app.epub.ValueDispatcher
import app.shelf.ShelfBookAdapter
import app.shelf.ShelfItemViewHolder
import app.shelf.startFolderBookList
import org.greenrobot.eventbus.EventBus
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderSuspendTask
import app.dialog.NoteGuideDialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import com.pelnetec.talnenia.entity.NoteEntity
import app.prefs.PreferenceEditor
import app.event.ReaderEvent
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.sync3.ShelfRepository
import app.constants.DataStatus
import app.shelf.entity.BookRecord
import app.shelf.entity.ResourceType
import ui.base.ViewEventListener

class PendingLinkHolder : View.OnClickListener {
    /**
     * 0 for the note-delete constructor and 1 for the shelf constructor; any value other than 0
     * takes the shelf branch.
     */
    val kind: Int
    val owner: RecyclerView.Adapter<*>
    val item: Any
    val holder: Any
    val position: Int

    constructor(
        owner: BookNoteAdapter,
        item: NoteEntity,
        holder: BookNotesView,
        position: Int
    ) {
        this.kind = 0
        this.owner = owner
        this.item = item
        this.holder = holder
        this.position = position
    }

    constructor(
        owner: ShelfBookAdapter,
        item: BookRecord,
        position: Int,
        holder: ShelfItemViewHolder
    ) {
        this.kind = 1
        this.owner = owner
        this.item = item
        this.position = position
        this.holder = holder
    }

    override fun onClick(view: View?) {
        when (this.kind) {
            0 -> {
                val bookNoteAdapter = this.owner as BookNoteAdapter
                val noteEntity = this.item as NoteEntity
                val bookNotesView = this.holder as BookNotesView
                // The list owned by the view is edited in place and then passed to setItems.
                val notes = bookNotesView.notes
                bookNoteAdapter.openPosition = -1
                noteEntity.dataId?.let {
                    // The note is moved to the recycle bin in the store only when it has an id. The
                    // local list entry is removed either way.
                    (SdkInitializer.createSdkConfig().first as ShelfRepository).runInTransaction({ db -> db?.saveDataStatus(DataStatus.RECYCLED.value, it) }, true)
                }
                // Removes by the captured position; for example, a listener made for row 2 removes
                // notes[2], whatever note is there now.
                notes.removeAt(this.position)
                @Suppress("UNCHECKED_CAST")
                bookNoteAdapter.setItems(notes as MutableList<Any?>)
                (bookNoteAdapter.rxContext as ViewEventListener?)?.onViewEvent(
                    view!!,
                    "Delete",
                    noteEntity
                )
                EventBus.getDefault().post(AppHelper(11))
                EventBus.getDefault().post(ReaderEvent())
                bookNoteAdapter.notifyDataSetChanged()
                // The flag defaults to true, so the first delete shows the guide; the flag is
                // cleared and synced before the dialog opens, so later deletes skip it.
                if (ValueDispatcher.getAppConfig().prefs.getBoolean("FirstTimeDeleteNote", true)) {
                    val appConfig2: PreferenceEditor = ValueDispatcher.getAppConfig()
                    appConfig2.editor.putBoolean("FirstTimeDeleteNote", false)
                    appConfig2.sync()

                    NoteGuideDialog(bookNotesView.activity).show()
                }
            }

            else -> {
                val shelfBookAdapter = this.owner as ShelfBookAdapter
                val bookRecord = this.item as BookRecord
                val shelfItemViewHolder = this.holder as ShelfItemViewHolder
                // Without a logged-in session, any tap only opens the login screen.
                if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
                    SSOLoginActivity.startLogin(shelfItemViewHolder.itemView.context)
                    return
                }
                val isSelectMode = shelfBookAdapter.isSelecting
                val selectedResources = shelfBookAdapter.selectedBooks
                // In selection mode only RESOURCE records toggle; other types do nothing and are
                // never opened from here.
                if (isSelectMode) {
                    when (bookRecord.type) {
                        ResourceType.RESOURCE -> {
                            val shelfBookItemEntity = bookRecord.metadata!!
                            // Toggles membership: a book already selected is removed, otherwise it
                            // is added.
                            if (selectedResources.contains(shelfBookItemEntity)) {
                                selectedResources.remove(shelfBookItemEntity)
                            } else {
                                selectedResources.add(shelfBookItemEntity)
                            }
                            val listener = shelfBookAdapter.selectionListener
                            // Both selection-listener calls run after the set has changed, so they
                            // see the new state; notifyItemChanged then rebinds just this row.
                            listener?.onSelectAllChanged(shelfBookAdapter.isAllSelected())
                            val listener5 = shelfBookAdapter.selectionListener
                            listener5?.onBooksRemoved(selectedResources)
                            shelfBookAdapter.notifyItemChanged(this.position)
                        }

                        else -> {}
                    }
                    return
                }
                // Opening uses the record currently bound to the holder rather than the item
                // captured in the constructor, and a null record opens nothing.
                val item = shelfItemViewHolder.record
                item?.let {
                    when (item.type) {
                        ResourceType.RESOURCE -> {
                            val shelfBookItemEntity2 = item.metadata!!
                            // The reader task runs in a main-thread coroutine scope with
                            // ErrorReporter2.errorCollector added to the coroutine context.
                            MainScope().launch(
                                ErrorReporter2.errorCollector,
                            ) {
                                ReaderSuspendTask(
                                    18,
                                    shelfBookItemEntity2,
                                    shelfItemViewHolder
                                ).invoke(this)
                            }
                            return
                        }

                        ResourceType.ARCHIVE -> {
                            val context = shelfItemViewHolder.itemView.context
                            val shelfArchiveEntity = item.settings!!
                            // Archive records open the folder book list built from their settings.
                            startFolderBookList(context, shelfArchiveEntity)
                        }
                    }
                }
                return
            }
        }
    }
}
