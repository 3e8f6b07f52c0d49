/*
 * Shows a centered dialog that lists the valid shelf archives as rows with their item counts, and
 * turns its three controls into events for a listener the caller supplies. onCreate inflates the
 * layout and sizes the window. It then loads every archive with ValidityStatus.Valid through the
 * SDK's repository and queries the repository once more per archive for its count, wrapping each
 * pair in a BookGroupRow for NoteListAdapter. onClick then dismisses, opens CreateBookGroupDialog
 * or forwards a removal request. Assign the listener before the dialog is shown, because onCreate
 * copies it into the adapter only once.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.constants.ValidityStatus
import app.e2e.UiConstants
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity as BookProgress
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.sync3.ShelfRepository as UserRepository
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.util10.ByteUtils
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import ui.base.ViewEventListener

/**
 * archives only supplies the number shown in the header, while the rows come from the repository;
 * removable decides whether the remove-current control is visible.
 */
class BookGroupDialog(
    context: Context,

    private val archives: List<ShelfBookItemEntity>,
    private val removable: Boolean = false
) : Dialog(context), View.OnClickListener {

    lateinit var titleView: TextView
    lateinit var selectedCountView: TextView
    private lateinit var cancelButton: Button
    private lateinit var dataRecyclerView: CustomRecyclerView
    private lateinit var addNewLayout: GroupImageTextLayout
    private lateinit var removeCurrentLayout: GroupImageTextLayout
    lateinit var bookAdapter: NoteListAdapter
    /**
     * Receives every event this dialog emits and is read at click time, so replacing it after the
     * dialog is shown still affects clicks but not the copy held by the adapter.
     */
    var listener: ViewEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_view_book_group_layout)
        titleView = findViewById(R.id.book_group_title_TextView)
        selectedCountView = findViewById(R.id.book_group_selected_count_TextView)
        cancelButton = findViewById(R.id.book_group_cancel_Button)
        dataRecyclerView = findViewById(R.id.book_group_data_RecyclerView)
        addNewLayout = findViewById(R.id.book_group_create_new_Layout)
        removeCurrentLayout = findViewById(R.id.book_group_move_Layout)
        bookAdapter = NoteListAdapter(3)
        bookAdapter.couponType = listener
        bookAdapter.selectedPosition = -1
        dataRecyclerView.setAdapter(bookAdapter)

        // Centers the window at 0.8 times ByteUtils.getScreenWidth(), so 1080 gives 864, with the
        // height following the content; the transparent background lets the layout draw its own
        // shape.
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        params.width = (ByteUtils.getScreenWidth() * 0.8f).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.setAttributes(params)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)

        findViewById<View>(android.R.id.content)?.let { UiConstants.defaultValue }
        val uiVal = UiConstants.defaultValue

        val totalSize = archives.size
        selectedCountView.text = context.getString(R.string.book_group_selected_count, if (totalSize >= 0) totalSize else 0)
        val list: ArrayList<BookProgress> = ArrayList()
        var collection: Collection<BookProgress>?
        try {
            // Any failure here, such as a closed database or an inactive session, is reported
            // and replaced by an empty list, so the dialog still opens.
            val repository: UserRepository = SdkInitializer.requireSdk().userRepository
            // A missing database gives a null collection, which adds no rows.
            @Suppress("UNCHECKED_CAST")
            collection = repository.query({ db -> db?.listArchivesByStatus(ValidityStatus.Valid) as Collection<BookProgress>? }, true)
        } catch (e: Throwable) {
            ErrorReporter2.report(e)
            collection = emptyList()
        }
        collection?.let {
            list.addAll(it)
        }
        // Each archive costs one more repository query for its count; a failing query is reported
        // and leaves the count at 0, and a negative count is shown as 0, so -1 becomes 0.
        bookAdapter.setItems(ArrayList<Any?>(list.map { archive ->
            val archiveId = archive.clientArchiveId
            var bookCount = 0
            try {
                val repository: UserRepository = SdkInitializer.requireSdk().userRepository
                val count = repository.query({ db -> db?.countValidArchives(archiveId) ?: 0 }, true)
                bookCount = count
            } catch (e: Throwable) {
                ErrorReporter2.report(e)
            }
            BookGroupRow(
                archive = archive,
                bookCount = if (bookCount < 0) 0 else bookCount
            )
        }))
        removeCurrentLayout.visibility = if (removable) View.VISIBLE else View.GONE
        cancelButton.setOnClickListener(this)
        addNewLayout.setOnClickListener(this)
        removeCurrentLayout.setOnClickListener(this)
    }


    /**
     * Cancel dismisses before emitting CANCEL; the remove control emits REMOVE_CURRENT_FOLDER and
     * leaves the dialog open for the listener to close.
     */
    override fun onClick(v: View) {
        when (v) {
            cancelButton -> {
                dismiss()
                listener?.onViewEvent(v, "CANCEL", "")
            }
            addNewLayout -> {
                // This dialog is dismissed right after the create dialog is shown, yet a name
                // confirmed later is still forwarded through this dialog's listener as
                // ShelfGroupCreate.
                CreateBookGroupDialog(v.context, object : OnBookGroupCreateListener {
                    override fun onConfirm(dialog: Dialog, name: String) {
                        listener?.onViewEvent(v, UiConstants.ShelfGroupCreate, name)
                    }
                }).show()
                dismiss()
            }
            removeCurrentLayout -> {
                listener?.onViewEvent(v, "REMOVE_CURRENT_FOLDER", "")
            }

        }
    }
}
