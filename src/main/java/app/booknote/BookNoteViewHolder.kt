/*
 * Binds one book-note row with the book's name, a formatted note count and a cover, and opens the
 * detail screen when the row is tapped. When the entity arrives without a cover or a name, the
 * holder logs the gap and asks its own BookNoteRepository for a local summary in a coroutine. Only
 * the blank fields are then filled from that summary. boundResourceId records which book the row
 * was last bound to, so a summary that arrives late is dropped if the recycled row now shows
 * another book.
 */
package app.booknote

import android.view.ViewGroup
import android.widget.TextView
import app.compat.AndroidUtils
import com.pelnetec.talnenia.entity.BookNoteCountEntity
import v9.Logger2
import app.tts4.ErrorReporter2
import app.util9.CoverUtils
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ui.base.BaseViewHolder

class BookNoteViewHolder(group: ViewGroup?) :
    BaseViewHolder(group!!, R.layout.holder_item_book_note_layout) {

    val coverImageView: AdaptiveImageView =
        itemView.findViewById(R.id.item_book_note_cover_ImageView)
    val nameTextView: TextView =
        itemView.findViewById(R.id.item_book_note_name_TextView)
    val countLayout: GroupImageTextLayout =
        itemView.findViewById(R.id.item_book_note_count_layout)
    val stateRepository = BookNoteRepository()
    /**
     * Empty until the first bind. It is written before any coroutine starts, so the check inside
     * the coroutine always sees the latest binding.
     */
    var boundResourceId: String = ""

    override fun bind(data: Any?) {
        val item = data as BookNoteCountEntity
        val resourceId = item.resourceId
        boundResourceId = resourceId
        // A blank name shows the loading text until a summary arrives; an entity with name ""
        // shows that text first and then summary.name.
        nameTextView.text = item.name.ifBlank { itemView.context.getString(R.string.loading) }
        countLayout.setText(
            String.format(
                AndroidUtils.getAppString(R.string.format_text_count_note),
                item.count
            )
        )
        CoverUtils.loadDefaultCover(coverImageView, item.cover)
        // Asks the repository to fill in the local summary only when the cover or name is blank
        // and the id is not blank, and shows the name and cover it gives.
        if ((item.cover.isBlank() || item.name.isBlank()) && !resourceId.isBlank()) {
            Logger2.log(
                "BookNoteSummary",
                "[BookNoteSummary] local_missing " +
                    "resourceId=$resourceId from=view_holder " +
                    "coverBlank=${item.cover.isBlank()} " +
                    "nameBlank=${item.name.isBlank()}"
            )
            // Each bind that lacks data makes a new MainScope that is not kept anywhere, so this
            // holder never cancels the job. A null summary leaves the loading text and the default
            // cover in place.
            MainScope().launch(ErrorReporter2.errorCollector) {
                val summary = stateRepository.loadSummary(resourceId) ?: return@launch
                // A recycled row that now shows another book keeps that book's name and cover.
                if (boundResourceId != resourceId) return@launch
                nameTextView.text = item.name.ifBlank { summary.name }
                CoverUtils.loadDefaultCover(coverImageView, item.cover.ifBlank { summary.cover })
            }
        }
        // Opens the detail screen at step 0 with the entity as it was bound, without any name or
        // cover loaded later.
        itemView.setOnClickListener {
            BookNoteNavigator.start(
                context = itemView.context,
                entity = data,
                step = 0
            )
        }
    }
}
