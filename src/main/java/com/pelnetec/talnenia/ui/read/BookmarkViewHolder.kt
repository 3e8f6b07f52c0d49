/*
 * Binds a BookmarkEntity into one list row: the title from tocTitle, a whitespace-normalized
 * summary, and the creation time through FormatUtils.formatDate. The delete button and container
 * are exposed here but not wired up.
 */
package com.pelnetec.talnenia.ui.read

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.BookmarkEntity
import app.util9.FormatUtils
import ui.base.BaseViewHolder

class BookmarkViewHolder(group: ViewGroup) : BaseViewHolder(group, R.layout.holder_item_book_mark_layout) {
    val nameText: TextView = itemView.findViewById(R.id.book_mark_name_TextView)
    val dateText: TextView = itemView.findViewById(R.id.book_mark_date_TextView)
    val summaryText: TextView = itemView.findViewById(R.id.book_mark_summary_TextView)
    /**
     * Read once from the inflated layout, so a recycled row that was grayed out can get its
     * original colors back.
     */
    val defaultSummaryColor: ColorStateList = summaryText.textColors
    val deleteButton: Button = itemView.findViewById(R.id.book_mark_delete_Button)
    val container: ConstraintLayout = itemView.findViewById(R.id.book_mark_ConstraintLayout)

    override fun bind(data: Any?) {
        val entity = data as BookmarkEntity
        nameText.text = entity.tocTitle
        val rawSummary = entity.summary ?: ""
        // Null, empty or whitespace-only summaries end up empty after the replace and trim, so
        // they become null and select the gray placeholder below.
        val summary = BookmarkSummaryFormat.whitespaceRegex.replace(rawSummary, " ").trim().takeIf { it.length > 0 }
        summaryText.text = summary ?: itemView.context.getString(R.string.bookmark_no_summary)
        if (summary == null) {
            summaryText.setTextColor(itemView.context.getColor(R.color.text_color_gray_8A8A8A))
        } else {
            // Both branches set a color because the holder is reused for other bookmarks.
            summaryText.setTextColor(defaultSummaryColor)
        }
        dateText.text = FormatUtils.formatDate(entity.createTime)
    }
}
