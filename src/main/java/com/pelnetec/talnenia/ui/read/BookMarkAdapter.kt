package com.pelnetec.talnenia.ui.read

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bookmarks.BookMarkController
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelnetec.talnenia.entity.BookmarkEntity
import listeners.BookMarkItemAction
import ui.base.BaseRecyclerAdapter

/** The rows of the drawer's bookmarks tab: a tap goes to the bookmark, the swiped-out button deletes it. */
class BookMarkAdapter(val controller: BookMarkController) : BaseRecyclerAdapter() {
    var itemClickListener: BookMarkItemAction? = null
    /** Where a tapped bookmark is shown in the reader. */
    var noteListener: LocationCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = BookmarkViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder as BookmarkViewHolder
        val bookmark = items!![position] as BookmarkEntity
        row.bind(bookmark)
        // Recycled rows may arrive swiped open.
        (row.itemView as? SwipeRevealLayout)?.close(false)
        row.container.setOnClickListener { itemClickListener?.onItemClick(bookmark) }
        row.deleteButton.setOnClickListener { controller.deleteBookmark(bookmark) }
    }
}
