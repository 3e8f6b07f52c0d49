package com.pelnetec.talnenia.ui.read

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder
import app.booknote.NoteDetailHolder
import app.holder2.TaggedHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.entity.BookNoteCountEntity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import app.booknote.NoteOperateListener
import app.constants.DataStatus
import app.event.ReaderEvent
import app.resource.ResourceDownloadInfo
import app.sync3.ShelfRepository
import app.tts4.SdkInitializer
import org.greenrobot.eventbus.EventBus

// Serves either the in-reader note list (view set) or the note detail list (activity, book and trial download set).
class BookNoteAdapter : BaseRecyclerAdapter, NoteOperateListener {
    var activity: BookNoteDetailActivity? = null
    var book: BookNoteCountEntity? = null
    var view: BookNotesView? = null
    /** In the reader's note list: opens the editor for the note at a position; BookNotesView sets it. */
    var onEditNote: ((Int, NoteEntity) -> Unit)? = null
    /** In the detail list: the screen's trial download (callback, resourceId). */
    var trialDownload: (((ResourceDownloadInfo) -> Unit, String) -> Unit)? = null
    /** In the reader's note list: where a tapped note is shown in the reader; the drawer sets it. */
    var noteListener: LocationCallback? = null
    /** Hears row events of the reader's note list ("Delete" from the delete button); none when unset. */
    var rxContext: ui.base.ViewEventListener? = null
    /**
     * Index of the single row left swiped open; -1 means none.
     */
    var openPosition = -1

    /** How many notes the list holds; the detail screen pages on from it. */
    val loadedCount: Int
        get() = items?.size ?: 0

    constructor(view: BookNotesView) {
        this.view = view
    }

    constructor(
        activity: BookNoteDetailActivity,
        book: BookNoteCountEntity,
        trialDownload: ((ResourceDownloadInfo) -> Unit, String) -> Unit
    ) {
        this.activity = activity
        this.book = book
        this.trialDownload = trialDownload
    }

    /**
     * Detail list: moves the row's note to the recycle bin in the store (when it has an id, as the
     * reader's list does) and removes the row.
     */
    override fun deleteNote(holder: NoteDetailHolder) {
        val position = holder.bindingAdapterPosition
        val list = items ?: return
        if (position < 0 || position >= list.size) return
        val note = list[position] as NoteEntity
        note.dataId?.let {
            (SdkInitializer.createSdkConfig().first as ShelfRepository).runInTransaction({ db -> db?.saveDataStatus(DataStatus.RECYCLED.value, it) }, true)
        }
        openPosition = -1
        list.removeAt(position)
        updateItemCount()
        notifyItemRemoved(position)
        EventBus.getDefault().post(ReaderEvent())
    }

    /** Detail list: shows the rows again after a note changed. */
    override fun refresh() {
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A non-null view selects reader mode; the cast relies on onCreateViewHolder building the
        // matching holder type for that same mode.
        if (view != null)
            bindNoteItem(holder as BookNoteViewHolder, position)
        else
            bindSwipeState(holder as NoteDetailHolder, position)
    }

    override fun addItems(data: MutableList<Any?>?) {
        // In detail mode a new data set clears the open row, so a stale index cannot reopen a row
        // that now shows another note.
        if (view == null)
            openPosition = -1
        super.addItems(data)
    }

    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        if (view != null)
            bindNoteItem(holder as BookNoteViewHolder, position)
        else
            bindSwipeState(holder as NoteDetailHolder, position)
    }

    fun bindNoteItem(holder: BookNoteViewHolder, position: Int) {
        val notesView = view!!
        val items = this.items!!
        val item = items[position] as NoteEntity
        holder.bind(item)

        val container = holder.itemView as SwipeRevealLayout
        // Recycled rows may arrive still open, so every row except the open one is closed.
        if (openPosition != position)
            container.close(true)
        // The listener is rebuilt on each bind so it carries this row's current position.
        container.setSwipeListener(TaggedHolder(this, position, 1))

        holder.deleteButton.setOnClickListener(PendingLinkHolder(this, item, notesView, position))
        holder.contentLayout.setOnClickListener(NoteItemClickListener(item, notesView, this, 1))
    }

    fun bindSwipeState(holder: NoteDetailHolder, position: Int) {
        // Item data is bound first, then the swipe state.
        super.bindViewHolder(holder, position)
        val container = holder.itemView as SwipeRevealLayout
        if (openPosition == position)
            // Opened without animation so a row scrolled back into view already appears open.
            container.open(false)
        else
            container.close(true)
        container.setSwipeListener(TaggedHolder(this, position, 7))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (view != null)
            BookNoteViewHolder(view!!, parent)
        else
            NoteDetailHolder(activity!!, book!!, parent, this)
}
