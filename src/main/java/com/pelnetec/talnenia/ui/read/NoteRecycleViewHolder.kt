/*
 * Fills one row of a notes list from a NoteEntity. The row's views are looked up once in init, and
 * bind sets their values each time it runs. bind sets a test id, picks colors by theme and
 * highlight type, and shows the date. It then shows either the user's note text with the summary
 * quoted above it, or the summary alone.
 */
package com.pelnetec.talnenia.ui.read

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.compat.AndroidUtils
import app.e2e.TestIdUtils
import app.ui2.UiUtils
import app.util9.FormatUtils
import com.ralterix.lib.widget.view.DotView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.NoteEntity
import ui.base.BaseViewHolder

/**
 * Holds note recycle item.
 */
class NoteRecycleViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.holder_item_book_notes_recycle_layout) {
    val tocTitleView: TextView
    val pageNumberDot: DotView
    val quoteText: TextView
    val contentText: TextView
    val dateText: TextView
    val verticalLine: View
    /**
     * The delete and recover buttons and contentLayout are looked up here, but bind never changes
     * them.
     */
    val deleteButton: Button
    val recoverButton: Button
    val contentLayout: ConstraintLayout

    override fun bind(bindData: Any?) {
        val noteEntity = bindData as NoteEntity
        // The key prefers a non-blank dataId, then a non-blank remoteId, and otherwise uses the
        // resource id plus the start offset. With dataId null, remoteId blank, resourceId 7 and
        // offset 120, the key is "resource_7_120".
        TestIdUtils.normalizeBusinessKey(
            when {
                !noteEntity.dataId.isNullOrBlank() -> "note_" + noteEntity.dataId
                !noteEntity.remoteId.isBlank() -> "remote_" + noteEntity.remoteId
                else -> "resource_" + noteEntity.resourceId + "_" + noteEntity.wordStartOffset
            }
        )
        val isLight = UiUtils.isLightStatusBar(itemView.context)
        // The dot color depends on both the highlight type and whether the light theme is active.
        val kindColor = AndroidUtils.getThemeColor(noteEntity.highlightColorType, isLight)
        tocTitleView.text = noteEntity.tocTitle
        pageNumberDot.setDotColor(kindColor)
        if (isLight) verticalLine.setBackgroundResource(R.color.text_color_gray_8A8A8A) else verticalLine.setBackgroundResource(
            R.color.color_dark_DEDEE3
        )
        val simpleDateString = FormatUtils.formatDateTime(noteEntity.createTime)
        dateText.text = simpleDateString
        // The content view is shown for every note, while the quote view depends on whether the
        // note has text.
        contentText.isVisible = true
        // With note text, the content line shows the user's text and the quote line shows the
        // quote label, "  | " and the summary; without it, the summary takes the content line.
        if (!noteEntity.noteText.isNullOrEmpty()) {
            quoteText.isVisible = true
            contentText.text = noteEntity.noteText.toString()
            quoteText.text =
                AndroidUtils.getAppString(R.string.quote) + "  | " + noteEntity.summary
        } else {
            quoteText.isVisible = false
            contentText.text = noteEntity.summary
        }
    }

    /**
     * The lookups run once per holder, so repeated binds only set values and never search the view
     * tree again.
     */
    init {
        tocTitleView = itemView.findViewById(R.id.item_notes_recycle_toc_title_TextView)
        pageNumberDot = itemView.findViewById(R.id.item_notes_recycle_page_number_DotView)
        quoteText = itemView.findViewById(R.id.item_notes_recycle_quote_text_TextView)
        contentText = itemView.findViewById(R.id.item_notes_recycle_content_TextView)
        dateText = itemView.findViewById(R.id.item_notes_recycle_date_TextView)
        verticalLine = itemView.findViewById(R.id.item_notes_recycle_vertical_line_View)
        deleteButton = itemView.findViewById(R.id.notes_recycle_delete_Button)
        recoverButton = itemView.findViewById(R.id.notes_recycle_recover_Button)
        contentLayout = itemView.findViewById(R.id.item_notes_recycle_content_ConstraintLayout)
    }
}
