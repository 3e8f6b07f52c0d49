/**
 * Kind 0 (bookmark row) of NoteItemClickListener's onClick `when (kind)`, which nothing in the app builds (the
 * NoteItemClickListener(...) calls use kinds 1, 2 and 3; kind 1 went back into the class, built by BookNoteAdapter),
 * moved out unchanged so the rest of the class compiles: they need classes that exist nowhere (app.callbacks.BookmarkItem,
 * com.pelnetec.talnenia.ui.reader.readium.ReaderSupport) and members the note/bookmark types lack.
 */
package com.pelnetec.talnenia.ui.read

import app.callbacks.BookmarkItem
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import app.entity.BookEntity
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderSupport
import com.pelnetec.talnenia.ui.user.NoteEditActivity
import java.util.UUID

private class NoteItemClickListenerPending(val first: Any, val second: Any, val third: Any, val kind: Int) {
    fun onClick() {
        when (kind) {
            0 -> run {
                val callback = first as BookmarkItem
                val item = second as BookEntity
                val listAdapter = third as ReadListAdapter
                // A trace context is built only while logging is enabled. Otherwise a default
                // context is captured and null is passed on to selectRange.
                val diagContext =
                    if (LoggerHolder.instance.enabled) DiagnosticContext(
                        traceId = UUID.randomUUID().toString(),
                        targetId = callback.title,
                        eventType = "bookmark",
                    ) else null
                LoggerHolder.instance.captureWithContext(
                    "reader.bookmark.click",
                    diagContext ?: DiagnosticContext()
                ) {
                    listAdapter.toggleBookmark(item)
                }
                val readerHost = callback.activity
                    ?.let { hostActivity -> hostActivity as? ReaderHost }
                val selectedPath = item.bookPath
                // Falls back to page 0 outside a ReaderHost. Inside one, the host must also be a
                // ReadiumReaderActivity, or the cast throws.
                val pageIndex = if (readerHost != null) {
                    ReaderSupport.findPageIndex(
                        selectedPath,
                        (readerHost as ReadiumReaderActivity).pageList
                    )
                } else {
                    0
                }
                // A missing cover is passed on as an empty string.
                val imageUrl = item.bookCover ?: ""
                val locationTarget = listAdapter.cursorHelper as LocationCallback?
                locationTarget?.selectRange(
                    pageIndex,
                    item.sortOrder,
                    imageUrl,
                    item.bookPath,
                    diagContext
                )
            }

        }
    }
}
