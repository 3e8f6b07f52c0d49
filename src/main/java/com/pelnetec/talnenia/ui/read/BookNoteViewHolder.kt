/*
 * Binds one row of the reader's note list, showing the chapter title, a dot in the note's
 * highlight color, the creation date, and either a quote line with the note text or only the
 * summary. BookNoteAdapter creates this holder and calls bind for each row. The adapter then wires
 * deleteButton and contentLayout to their click listeners. The constructor looks up each child
 * view once from the row layout. bind reads the note along with the host's activity and pathIndex,
 * and picks colors from the note's color type and whether the status bar is light.
 */
package com.pelnetec.talnenia.ui.read

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ui.base.BaseViewHolder
import com.ralterix.lib.widget.view.DotView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.NoteEntity
import app.ui2.UiUtils
import app.util9.FormatUtils
import app.compat.AndroidUtils

class BookNoteViewHolder : BaseViewHolder {
    val host: BookNotesView
    val tocTitle: TextView
    val pageDot: DotView
    val quoteText: TextView
    val contentText: TextView
    val dateText: TextView
    val deleteButton: Button
    val contentLayout: ConstraintLayout

    constructor(host: BookNotesView, parent: ViewGroup) : super(parent, R.layout.holder_book_item_note_layout) {
        this.host = host
        tocTitle = itemView.findViewById(R.id.book_note_toc_title_TextView)
        pageDot = itemView.findViewById(R.id.book_note_page_number_DotView)
        quoteText = itemView.findViewById(R.id.book_note_quote_text_TextView)
        contentText = itemView.findViewById(R.id.book_note_content_TextView)
        dateText = itemView.findViewById(R.id.book_note_date_TextView)
        deleteButton = itemView.findViewById(R.id.book_note_delete_Button)
        contentLayout = itemView.findViewById(R.id.book_note_content_ConstraintLayout)
        itemView.findViewById<View>(R.id.book_note_vertical_line_View)
    }

    /**
     * The data must be a NoteEntity, since the cast throws for any other type.
     */
    override fun bind(data: Any?) {
        val activity = this.host.activity
        val item = data as NoteEntity
        this.tocTitle.text = item.tocTitle
        this.pageDot.setDotColor(AndroidUtils.getThemeColor(item.highlightColorType, UiUtils.isLightStatusBar(itemView.context)))
        val formatter = FormatUtils.DATE_FORMAT
        this.dateText.text = FormatUtils.formatDateTime(item.createTime)
        if (!item.noteText.isNullOrEmpty()) {
            // Both branches set visibility on every bind, because recycled rows would otherwise
            // keep the previous note's hidden or shown state.
            this.quoteText.visibility = View.VISIBLE
            this.contentText.visibility = View.VISIBLE
            // A non-empty conflictRemoteId puts the conflict label in red in front of the note
            // text.
            if (!item.conflictRemoteId.isNullOrEmpty()) {
                val conflictLabel = AndroidUtils.getAppString(R.string.conflict_note)
                val spannable = SpannableString(conflictLabel + item.noteText)
                // The span covers the first conflictLabel.length characters; the label goes
                // first.
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#E53935")),
                    0,
                    conflictLabel.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                this.contentText.text = spannable
            } else {
                this.contentText.text = item.noteText
            }
            // When pathIndex is zero or more, the whole quote line is styled: a highlight-style
            // note gets a background in its theme color, and any other style gets an underline. A
            // negative pathIndex leaves the line unstyled.
            if (this.host.pathIndex >= 0) {
                val label = activity.getString(R.string.quote) + "  | " + item.summary
                val span = SpannableString(label)
                if (item.markStyle == NoteEntity.STYLE_HIGHLIGHT) {
                    span.setSpan(
                        BackgroundColorSpan(AndroidUtils.getThemeColor(item.highlightColorType, UiUtils.isLightStatusBar(this.itemView.context))),
                        0,
                        span.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    span.setSpan(UnderlineSpan(), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                this.quoteText.text = span
            } else {
                this.quoteText.text = activity.getString(R.string.quote) + "  | " + item.summary
            }
        } else {
            // A note without text hides the quote line, and its summary takes the content view.
            this.quoteText.visibility = View.GONE
            this.contentText.visibility = View.VISIBLE
            this.contentText.text = item.summary
        }
    }
}
