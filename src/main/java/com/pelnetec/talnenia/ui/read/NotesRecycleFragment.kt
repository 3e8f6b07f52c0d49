/*
 * Shows, in a full-screen dialog, the notes in recycled status for the resource named by the
 * "ResourceId" argument, which onCreate and onCreateView both require. onCreateView binds the
 * views, builds the adapter with a row callback, and then loads the notes synchronously through
 * loadNotes, which also sets the empty state. Row events recompute the empty state from the
 * adapter's current items, are forwarded to dataLoader, and invoke onNotesRestored for "Recover".
 * The clear button first asks for confirmation and the close icon dismisses. Pull-to-refresh only
 * resets the refresh layout, while load-more launches reloadNotes in a coroutine.
 */
package com.pelnetec.talnenia.ui.read

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import dialog.AlertDialogBuilder
import dialog.PromptDialog as DialogConstants
import app.bridge.CallbackAdapter
import app.callbacks.ActionDispatcher
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.coroutines.CoroutineDelays
import kotlinx.coroutines.launch
import app.ui4.FullScreenDialogFragment
import ui.base.ViewEventListener
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import api.RefreshLayout as RefreshPanel
import app.sync3.ShelfRepository
import app.constants.DataStatus
import app.compat.AndroidUtils
import app.vault.loadCached

class NotesRecycleFragment : FullScreenDialogFragment(), OnRefreshListener, OnLoadMoreListener,
    View.OnClickListener {
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var noDataLinearLayout: LinearLayout
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var closeImageView: ImageView
    lateinit var clearButton: Button
    lateinit var bottomLineView: View
    lateinit var notesAdapter: NoteListAdapter
    /**
     * Receives every row event after the empty state has been recomputed.
     */
    var dataLoader: ViewEventListener? = null
    /** Told when a note in the bin is recovered, so the owner can reload its notes. */
    var onNotesRestored: (() -> Unit)? = null
    /**
     * loadNotes replaces this list as a whole, and it becomes an empty list when loading fails.
     */
    var notes: ArrayList<Any?> = ArrayList<Any?>()
    var resourceId = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_book_notes_recycle_layout, container, false)
        dataRecyclerView = rootView.findViewById(R.id.notes_recycle_data_RecyclerView)
        noDataLinearLayout = rootView.findViewById(R.id.notes_recycle_no_data_LinearLayout)
        clearButton = rootView.findViewById(R.id.notes_recycle_clear_Button)
        refreshLayout = rootView.findViewById(R.id.notes_recycle_data_SmartRefreshLayout)
        val maskView: View = rootView.findViewById(R.id.notes_recycle_mask_View)
        val rootContainerLayout: ConstraintLayout =
            rootView.findViewById(R.id.notes_recycle_container_layout)
        closeImageView = rootView.findViewById(R.id.notes_recycle_close_ImageView)
        bottomLineView = rootView.findViewById(R.id.notes_recycle_bottom_line_View)
        val titleTextView: TextView = rootView.findViewById(R.id.notes_recycle_title_TextView)
        // The !! throws when the arguments are null or lack "ResourceId", so the dialog cannot be
        // created without it.
        this.resourceId = arguments?.getString("ResourceId")!!
        // Told by each row's delete or recover (removeNote) after the row has left the list.
        val itemCallback = ViewEventListener { view, name, data ->
            updateEmptyState(notesAdapter.items)
            dataLoader?.onViewEvent(view, name, data)
            if (name == "Recover") onNotesRestored?.invoke()
        }
        notesAdapter = NoteListAdapter(0).apply {
            this.couponType = itemCallback
            this.selectedPosition = -1
        }

        // notesAdapter and the bound views must already be assigned before loadNotes runs, because
        // it uses both the adapter and updateEmptyState.
        dataRecyclerView.setAdapter(getAdapter())
        loadNotes()
        clearButton.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        closeImageView.setOnClickListener(this)
        Clarity.maskView(rootView)
        return rootView
    }

    /**
     * Refreshing loads no data: it only re-enables load-more and closes the header or footer.
     */
    override fun onRefresh(ui: RefreshPanel) {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.closeHeaderOrFooter()
    }

    override fun onLoadMore(ui: RefreshPanel) {
        // The coroutine runs in a new scope from CoroutineDelays, using the error reporter's
        // launch context.
        CoroutineDelays.createScope().launch(ErrorReporter2.launchContext) { reloadNotes(false, this@NotesRecycleFragment) }
    }

    override fun onStart() {
        super.onStart()
        // Uses the same 0.4 dim as the confirmation dialog opened by the clear button.
        dialog?.window?.setDimAmount(0.4f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.resourceId = arguments?.getString("ResourceId")!!
    }

    override fun onClick(view: View) {
        when (view) {
            clearButton -> {
                val context: Context = view.context
                // Only the confirm action gets a handler here; the cancel button just receives its
                // text.
                val builder: AlertDialogBuilder = com.bumptech.glide.d_2.createDefaultOptions(context)
                builder.setMessage(R.string.are_you_sure_clear_note_recycle)
                builder.setCancelText(R.string.label_cancel)
                builder.confirmText =
                    AndroidUtils.getString(R.string.clear)
                builder.onConfirmClick = CallbackAdapter(3, ActionDispatcher(17, this))
                val showDialog = DialogConstants(builder)
                showDialog.show()
                // The window is read after show(), and the dim is applied only when a window
                // exists.
                val window: Window? = showDialog.window
                if (window != null) {
                    window.setDimAmount(0.4f)
                }
            }

            closeImageView -> dismiss()
        }
    }

    fun getAdapter(): NoteListAdapter {
        return notesAdapter
    }

    /** Loads the recycled notes of this resource and refreshes the list. */
    fun loadNotes() {
        // Runs on the calling thread, which is the main thread when called from onCreateView. The
        // account check runs both before and after the query.
        val provider = SdkInitializer.createSdkConfig()
        val result = runCatching {
            val catalogRepo = provider.first as ShelfRepository
            val accountGate = catalogRepo.currentUser()
            accountGate.ensureCurrent()
            catalogRepo.sdk.ensureReady()
            val coordinator = accountGate.loadCached(catalogRepo.dbCache)
            // A null result from loadCached yields an empty list. If the cast fails, the error
            // lands in runCatching like any other failure.
            val list = (coordinator?.listNotes(DataStatus.RECYCLED.value, 0L, Long.MAX_VALUE, this.resourceId) ?: arrayListOf<Any?>()) as ArrayList<Any?>
            accountGate.ensureCurrent()
            list
        }
        // On failure the error is reported, and an empty list leads to the no-data panel.
        this.notes = result.getOrElse { ErrorReporter2.reportError(it)
            ArrayList<Any?>() }
        getAdapter().setItems(notes)
        updateEmptyState(notes)
    }

    fun updateEmptyState(gate: List<*>?) {
        // When the list holds any entry, for example three notes, the list, clear button and
        // bottom line are shown; a null or empty list shows only the no-data panel.
        if (gate != null && gate.isNotEmpty()) {
            noDataLinearLayout.setVisibility(View.GONE)
            dataRecyclerView.setVisibility(View.VISIBLE)
            clearButton.setVisibility(View.VISIBLE)
            bottomLineView.setVisibility(View.VISIBLE)
            return
        }
        noDataLinearLayout.setVisibility(View.VISIBLE)
        dataRecyclerView.setVisibility(View.GONE)
        clearButton.setVisibility(View.GONE)
        bottomLineView.setVisibility(View.GONE)
    }
}
