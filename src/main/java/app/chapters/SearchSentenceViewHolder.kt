package app.chapters

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.ui.read.NoteItemClickListener
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import search.entity.Chapter
import search.entity.Passage
import ui.base.BaseViewHolder

/**
 * Passage row of the in-book search result list. A click jumps to the passage in the reader
 * (NoteItemClickListener, search kind). The row is built in code; [host] is the search-mode adapter.
 */
class SearchSentenceViewHolder(val host: NoteListAdapter, parent: ViewGroup) :
    BaseViewHolder(TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        setPadding(pad + pad / 3, pad / 2, pad + pad / 3, pad / 2)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        maxLines = 3
        ellipsize = android.text.TextUtils.TruncateAt.END
        isClickable = true
    }) {

    val contentView: TextView = itemView as TextView

    /** Shows the passage text; [chapter] is the chapter row listed before it (null if none). */
    fun bindSentence(passage: Passage, chapter: Chapter?) {
        contentView.text = passage.content
        itemView.setOnClickListener(NoteItemClickListener(host, this, passage, 3))
    }
}
