/*
 * Builds and runs the notes list panel for one resource. The bundle's ResourceId, PathIndex and
 * NoteIds decide which notes are loaded. loadNotes fills the notes list, the adapter and the
 * empty-state views in one pass. Without a PathIndex every note of the resource is read page by
 * page; with one, only the listed note ids are fetched one at a time. Pull-to-refresh reloads
 * everything, load-more is switched off on first use, and the recycle bin and note editor are
 * opened from this view.
 */
package com.pelnetec.talnenia.ui.read

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import app.tts4.ErrorReporter2 as ErrorReporter
import app.tts4.SdkInitializer
import app.constants.DataStatus
import app.sync3.ShelfRepository as QueryExecutor
import app.userdata.CursorMapper
import app.userdata.UserDataQuery
import com.pelnetec.talnenia.ui.user.NoteEditActivity
import com.pelnetec.talnenia.entity.NoteEntity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import api.RefreshLayout

/**
 * 书籍笔记数据
 */
class BookNotesView(val activity: FragmentActivity, bundle: Bundle): OnRefreshListener, OnLoadMoreListener {
    val rootView: View = activity.layoutInflater.inflate(R.layout.fragment_book_notes_layout, null)
    private val notesRecyclerView: CustomRecyclerView = rootView.findViewById(R.id.book_notes_data_RecyclerView)
    private val noDataLayout: LinearLayout = rootView.findViewById(R.id.book_notes_no_data_LinearLayout)
    private val recycleBinTextView: TextView = rootView.findViewById(R.id.notes_recycle_bin_TextView)
    private val refreshLayout: SmartRefreshLayout = rootView.findViewById(R.id.book_notes_data_SmartRefreshLayout)
    val notes = ArrayList<NoteEntity>()
    private val adapter = BookNoteAdapter(this)
    /** The notes list's adapter; the drawer hands it the reader's location listener. */
    val noteAdapter: BookNoteAdapter get() = adapter
    /**
     * Required: the !! throws when the bundle has no ResourceId.
     */
    private val resourceId = bundle.getString("ResourceId")!!
    /**
     * -1 when absent, which selects whole-resource mode in loadNotes and shows the recycle bin
     * link.
     */
    val pathIndex = bundle.getInt("PathIndex", -1)
    private val noteIds = bundle.getStringArrayList("NoteIds") ?: emptyList()

    init {
        refreshLayout.onRefreshListener = this
        refreshLayout.setOnLoadMoreListener(this)
        notesRecyclerView.adapter = adapter

        // Loads synchronously while the object is built, so the list is already filled when a
        // caller takes rootView.
        loadNotes()
        recycleBinTextView.setOnClickListener {
            // The recycle bin is the full-screen notes dialog, as on the note detail screen.
            NotesRecycleFragment().apply {
                arguments = Bundle().apply { putString("ResourceId", this@BookNotesView.resourceId) }
            }.show(activity.supportFragmentManager, "NoteRecycleBinDialog")
        }

        // Opens the note editor; after a save the list is reloaded (ActionKind kind 0).
        adapter.onEditNote = { _, note ->
            NoteEditActivity.startNoteEdit(activity, note, ActionKind(0, this))
        }
    }

    fun loadNotes() {
        // Cleared first, so repeated calls from refresh or after an edit replace the list rather
        // than append to it.
        notes.clear()

        if (pathIndex < 0) {
            var offset = 0
            val save_location = 20
            // Reads pages of 20 until a page is null or empty; a result that is not a List counts
            // as null. offset grows by each page's size: 20, 40, then a page of 7 makes 47, and
            // the next empty page ends the loop.
            while (true) {
                val result = SdkInitializer.createSdkConfig().listNormalResources(offset, save_location, resourceId) as? List<NoteEntity>

                if (result.isNullOrEmpty()) {
                    break
                }

                offset += result.size
                notes.addAll(result)
            }
        } else {
            noteIds.forEach { noteId ->
                val sdk = SdkInitializer.createSdkConfig()
                val status = DataStatus.NORMAL.value
                // A failed query is reported and that id is skipped, so one bad note does not stop
                // the rest.
                val result: NoteEntity? = try {
                    val executor = sdk.first as QueryExecutor
                    executor.query({ db -> db?.let { UserDataQuery(status, noteId, CursorMapper(15, NoteEntity.Companion::mapperGetNoteListData), it.dao).executeAsOneOrNull() as NoteEntity? } }, false)
                } catch (e: Throwable) {
                    ErrorReporter.report(e)
                    null
                }
                // Ids with no match and notes with no text are both left out.
                if (result == null || result.noteText.isNullOrEmpty()) {
                    return@forEach
                }

                notes.add(result)
            }
        }

        // The adapter gets a new list, so later changes to notes reach it only through the next
        // setItems.
        adapter.setItems(notes.toMutableList<Any?>())
        updateEmptyState(notes)
    }

    private fun updateEmptyState(notes: List<NoteEntity>?) {
        if (notes.isNullOrEmpty()) {
            noDataLayout.visibility = View.VISIBLE
            notesRecyclerView.visibility = View.GONE
        } else {
            noDataLayout.visibility = View.GONE
            notesRecyclerView.visibility = View.VISIBLE
        }

        // The recycle bin link shows only in whole-resource mode, whether or not any notes were
        // found.
        recycleBinTextView.visibility = if (pathIndex < 0) View.VISIBLE else View.GONE
    }

    override fun onLoadMore(refresh: RefreshLayout) {
        // loadNotes already reads every page, so load-more is turned off after its first request.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.finishLoadMore()
    }

    override fun onRefresh(refresh: RefreshLayout) {
        // finishRefresh sits in finally so the refresh indicator stops even when loading throws;
        // the exception then goes to the reporter's handler.
        MainScope().launch(ErrorReporter.exceptionHandler) {
            try {
                loadNotes()
            } finally {
                refreshLayout.finishRefresh()
            }
        }
    }
}
