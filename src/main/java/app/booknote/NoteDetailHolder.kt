/*
 * Shows one note on the book-note detail screen and handles the actions on it. bind fills in the
 * date, the quoted summary and the note text, marks a note that has a conflictRemoteId with a red
 * conflict prefix, and colours the dot. onClick routes taps to four actions. Delete asks for
 * confirmation and then hands the holder to the NoteOperateListener. Edit rebinds the row with the
 * edited note, a tap on the text opens a NoteDetailDialog, and read opens the book. Reading needs
 * the book file on disk; without it the user is offered a download, and a successful download
 * calls gotoBookRead again.
 */
package app.booknote

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.api.ApiHolder
import app.compat.AndroidUtils
import com.pelnetec.talnenia.entity.BookNoteCountEntity
import com.pelnetec.talnenia.entity.NoteEntity
import utils.AppUtils as UiHelper
import v9.Logger2
import app.style.NoteColors
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.util.AppUtils
import app.util9.FormatUtils
import com.ralterix.lib.widget.view.DotImageView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import ui.base.BaseViewHolder

class NoteDetailHolder(
    activity: BookNoteDetailActivity,
    noteCountEntity: BookNoteCountEntity,
    group: ViewGroup,
    val onNoteOperateListener: NoteOperateListener
) : BaseViewHolder(group, R.layout.holder_item_detail_book_note_layout), View.OnClickListener {

    /** The same listener under the name ActionKind reads. */
    @JvmField
    val operateListener: NoteOperateListener = onNoteOperateListener

    /**
     * Kept as BaseActivity for the fragment manager and ContentCatalogLauncher;
     * startDownloadForNote casts it back to BookNoteDetailActivity.
     */
    val hostActivity: BaseActivity = activity
    val noteCount = noteCountEntity

    val dotImageView: DotImageView = itemView.findViewById(R.id.item_note_detail_dot_ImageView)
    val dateTextView: TextView = itemView.findViewById(R.id.item_note_detail_date_TextView)
    val summaryTextView: TextView = itemView.findViewById(R.id.item_note_detail_summary_TextView)
    val contentTextView: TextView = itemView.findViewById(R.id.item_note_detail_content_TextView)
    val deleteButton: TextView = itemView.findViewById(R.id.item_note_detail_delete_Button)
    val deleteImageView: ImageView = itemView.findViewById(R.id.item_note_detail_delete_ImageView)
    val editImageView: ImageView = itemView.findViewById(R.id.item_note_detail_edit_ImageView)
    val readImageView: ImageView = itemView.findViewById(R.id.item_note_detail_read_ImageView)

    /**
     * bind must run before any click is handled, because every click handler reads this lateinit
     * field.
     */
    lateinit var noteEntity: NoteEntity

    init {
        // One listener serves all six views, and onClick tells them apart by reference identity.
        deleteImageView.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
        summaryTextView.setOnClickListener(this)
        contentTextView.setOnClickListener(this)
        editImageView.setOnClickListener(this)
        readImageView.setOnClickListener(this)
    }

    override fun bind(data: Any?) {
        val entity = data as NoteEntity
        noteEntity = entity
        dateTextView.text = FormatUtils.formatDateTime(entity.createTime)
        val note = entity.noteText
        // A highlight without note text shows the summary in the content view and hides the quote
        // line.
        if (note.isNullOrEmpty()) {
            summaryTextView.visibility = View.GONE
            contentTextView.text = entity.summary
        } else {
            summaryTextView.visibility = View.VISIBLE
            // The quote line reads as the quote label, three spaces, a bar and the summary.
            val summary = AndroidUtils.getAppString(R.string.quote) + "   | " + entity.summary
            summaryTextView.text = summary
            val conflict = entity.conflictRemoteId
            if (conflict.isNullOrEmpty()) {
                contentTextView.text = entity.noteText
            } else {
                val conflictText = AndroidUtils.getAppString(R.string.conflict_note)
                val spannableString =
                    SpannableString(conflictText + entity.noteText)
                // The span covers exactly the label's characters: a 5-character label colours
                // indices 0 to 4, and the note text after it keeps the default colour.
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#E53935")),
                    0,
                    conflictText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                contentTextView.text = spannableString
            }
        }

        // The dot colour is NoteColors' colour for this entry's highlight colour type and the app
        // theme.
        val style = NoteColors.getColorHex(
            entity.highlightColorType, !TtsConfig.isLightTheme()
        )
        dotImageView.setDotColor(AndroidUtils.parseColorOrDefault(style))
    }

    override fun onClick(v: View?) {
        if (v === deleteImageView || v === deleteButton) {
            // Delete from either view goes through a confirmation dialog whose listener hands this
            // whole holder to deleteNote.
            val dialogBuilder = com.bumptech.glide.d_2.createDefaultOptions(itemView.context)
            dialogBuilder.setTitle(R.string.delete_note)
            dialogBuilder.setMessage(R.string.sure_to_delete_note)
            dialogBuilder.setNegativeButton(R.string.label_cancel)
            dialogBuilder.setPositiveButton(R.string.label_delete)
            // The red of the button differs between the light and dark themes.
            dialogBuilder.setButtonColor(
                if (TtsConfig.isLightTheme()) {
                    R.color.color_red_E33733
                } else {
                    R.color.color_red_A5343C
                }
            )
            dialogBuilder.listener = {
                onNoteOperateListener.deleteNote(this@NoteDetailHolder)
            }
            dialogBuilder.show()
        } else if (v === readImageView) {
            gotoBookRead(noteEntity)
        } else if (v === editImageView) {
            // The edit callback rebinds this row with the note it returns, which also replaces
            // noteEntity.
            UiHelper.startNoteEdit(itemView.context, noteEntity) { bind(it) }
        } else if (v === contentTextView || v === summaryTextView) {
            val dialog = NoteDetailDialog()
            val args = Bundle()
            // The note reaches the dialog as a JSON string under "NoteEntity", encoded with the
            // shared ApiHolder.json.
            args.putString("NoteEntity", ApiHolder.json.encodeToString(noteEntity))
            dialog.setArguments(args)
            // noteStyle receives the same operate listener that this holder uses.
            dialog.noteStyle = onNoteOperateListener
            // The dialog reports a quote tap (open the book) and a finished edit (on its next
            // button); only the quote tap opens the book.
            dialog.noteListener = ui.base.ViewEventListener { view, _, _ ->
                if (view?.id == R.id.dialog_note_detail_quote_TextView) gotoBookRead(noteEntity)
            }
            dialog.show(
                this.hostActivity.getSupportFragmentManager(),
                "NoteViewDialogFragment"
            )
        }
    }

    fun gotoBookRead(entity: NoteEntity) {
        // Looks up a full or trial download record for the note's book. The book opens only if
        // that record has a non-empty local path and the file at that path exists.
        val resourceDownload = SdkInitializer.createSdkConfig().findFullOrTrial(entity.resourceId)
        val filePath = resourceDownload?.getLocalFilePath()
        val localExists = !filePath.isNullOrEmpty() && File(filePath!!).exists()
        Logger2.log(
            "BookNoteTrial",
            "[OPEN] gotoBookRead resourceId=${entity.resourceId} fileId=${resourceDownload?.fileId} filePath=$filePath exists=$localExists"
        )
        // With no local file, the user is offered a download instead, and the read is retried from
        // the download's success callback.
        if (!localExists) {
            val dialogBuilder = com.bumptech.glide.d_2.createDefaultOptions(itemView.context)
            dialogBuilder.setTitle(R.string.warm_prompt_title)
            dialogBuilder.setMessage(R.string.please_download_before_read)
            dialogBuilder.setNegativeButton(R.string.label_cancel)
            dialogBuilder.setPositiveButton(R.string.download_this_book)
            dialogBuilder.listener = {
                startDownloadForNote(entity)
            }
            dialogBuilder.show()
            return
        }
        if (resourceDownload != null) {
            // Opening the book runs in a main-scope coroutine, and its failures go to
            // ErrorReporter2.errorCollector.
            MainScope().launch(ErrorReporter2.errorCollector) {
                ContentCatalogLauncher.start(hostActivity, resourceDownload, entity)
            }
        }
    }

    /**
     * 笔记页进入阅读：先下载到书架，成功后进入阅读
     */
    fun startDownloadForNote(note: NoteEntity) {
        val resourceId = note.resourceId
        // Does nothing unless the host is a BookNoteDetailActivity, which provides both download
        // paths.
        val book = hostActivity as? BookNoteDetailActivity ?: return
        val isInShelf = SdkInitializer.requireSdk().shelf.contains(resourceId)
        Logger2.log(
            "BookNoteTrial",
            "[DL] startDownloadForNote: resourceId=$resourceId, onShelf=$isInShelf, network=${AppUtils.isNetworkConnected()}"
        )
        // Both paths use this callback. gotoBookRead checks the file again after the download, so
        // a download that leaves no file shows the prompt once more.
        val onDownloadSuccess: (app.resource.ResourceDownloadInfo) -> Unit = {
            gotoBookRead(note)
        }
        // A book already on the shelf only needs startTrialBookDownloadWithLoading. A book not on
        // the shelf goes through startAddBookDownloadInBookDetail, which is called inside a
        // coroutine.
        if (isInShelf) {
            book.startTrialBookDownloadWithLoading(onDownloadSuccess, resourceId)
        } else {
            MainScope().launch(ErrorReporter2.errorCollector) {
                book.startAddBookDownloadInBookDetail(resourceId, onDownloadSuccess)
            }
        }
    }

    companion object {
        /** Read by deferred actions only to make sure this class is initialized. */
        const val CLASS_INIT = 0
    }
}
