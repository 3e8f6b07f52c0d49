package app.chapters

import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import search.entity.Chapter
import ui.base.BaseViewHolder

/**
 * Chapter row of the in-book search result list: the chapter's title above its matched passages.
 * The row is built in code; [host] is the search-mode adapter that owns it.
 */
class SearchHeaderViewHolder(val host: NoteListAdapter, parent: ViewGroup) :
    BaseViewHolder(TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        setPadding(pad + pad / 3, pad, pad + pad / 3, pad / 2)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        typeface = Typeface.DEFAULT_BOLD
    }) {

    val titleView: TextView = itemView as TextView

    /** Shows the chapter title, or its file name while no title is known. */
    fun bindChapter(chapter: Chapter) {
        titleView.text = chapter.title.ifEmpty { chapter.fileName }
        itemView.contentDescription = NoteListAdapter.resolveTitle(host, chapter)
    }

    override fun bind(obj: Any?) {
        bindChapter(obj as Chapter)
    }
}
