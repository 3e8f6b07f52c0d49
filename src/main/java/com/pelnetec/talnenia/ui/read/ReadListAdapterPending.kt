package com.pelnetec.talnenia.ui.read

import bookmark.SwipeCallbacks
import callbacks.SwipeStateListener
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelnetec.talnenia.entity.BookmarkEntity
import app.e2e.TestIdUtils
import app.entity.BookInfo
import entity.store.serializers.ReaderState

/**
 * Members of ReadListAdapter that nothing in the app calls; moved out unchanged: they need classes
 * that exist nowhere (bookmark.SwipeCallbacks, callbacks.SwipeStateListener) and BookmarkEntity
 * members (bookKey, markKey, id) that it lacks. Type 0 (bookmarks) is never constructed.
 * findPosition has no caller; it needs ReaderState.resourceId and BookInfo.resource, which do
 * not exist (DownloadStateListener calls a different findPositionOf(Timestamp2)).
 */
private class ReadListAdapterPending {
    // From bindViewHolder's when (type):
    /*
            0 -> {
                // Types 0 to 2 bind fully here. Type 1 runs the base binding first, then overlays
                // the shelf button.
                bindBookmark(holder as BookmarkViewHolder, position)
            }

    */

    constructor(swipeCallbacks: SwipeCallbacks) : super() {
        type = 0
        items2 = swipeCallbacks
    }

    fun bindBookmark(holder: BookmarkViewHolder, position: Int) {
        // Requires a non-null dataList.
        val data = dataList!!
        val bookmark = data[position] as BookmarkEntity
        holder.bind(bookmark)
        TestIdUtils.toTestId("bookmark_" + bookmark.bookKey + "_" + bookmark.markKey)
        val container = holder.container
        val deleteButton = holder.deleteButton
        val swipeLayout = holder.itemView as SwipeRevealLayout
        val swipeCallbacks = items2 as SwipeCallbacks
        swipeLayout.setSwipeListener(SwipeStateListener(swipeCallbacks, bookmark, this, 14))
        val selectedItem = swipeCallbacks.selectedItem as String?
        // Keep the row that was left open shown open, close the others
        if (selectedItem != null && selectedItem == bookmark.id) {
            swipeLayout.open(false)
        } else {
            swipeLayout.close(true)
        }
        deleteButton.setOnClickListener(NoteDeleteClickListener(holder, bookmark, swipeCallbacks, this))
        container.setOnClickListener(NoteItemClickListener(swipeCallbacks, bookmark, this, 0))
    }

    // From onBindViewHolder's when (type):
    /*
            0 -> {
                bindBookmark(holder as BookmarkViewHolder, position)
            }

    */
    // From onCreateViewHolder's when (type):
    /*
            0 -> BookmarkViewHolder(parent)
    */
    /**
     * Index of the first BookInfo whose resource id matches, or -1 when none matches or there is
     * no data.
     */
    fun findPosition(entity: ReaderState): Int {
        val data = dataList
        if (data != null) {
            val size = data.size
            for (i in 0 until size) {
                if ((data[i] as BookInfo).resource.id == entity.resourceId) {
                    return i
                }
            }
        }
        return -1
    }

}
