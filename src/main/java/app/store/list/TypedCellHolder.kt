/*
 * Uses one view holder class for five kinds of simple text cell. The type code picks the layout at
 * inflation, chooses which TextView becomes label, and decides how bind reads the data. The empty
 * cell is bound through bindWithPosition from a MessageItem, and every other type in that method
 * goes to the base class. Only the category and bookmark cells show a selected state.
 */
package app.store.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.pelnetec.talnenia.R

import com.pelnetec.talnenia.entity.feedback.HelpArticleEntity

import entity.store.serializers.Metadata2

import app.countrycode.CountryItem
import app.e2e.TestIdUtils

import ui.base.BaseViewHolder

/**
 * View holder for the simple text cells; [type] selects the layout and the data shown
 */
class TypedCellHolder(
    parent: ViewGroup,
    val type: Int
) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(
        when (type) {
            /**
             * TYPE_EMPTY and any unknown code both fall through to the empty shelf layout.
             */
            TYPE_CATEGORY -> R.layout.cell_category_item_layout
            TYPE_BOOKMARK -> R.layout.cell_search_recommend_history_item_layout
            TYPE_COUNTRY -> R.layout.downloaded_list_title_layout
            TYPE_HELP -> R.layout.holder_item_faq_item_layout
            else -> R.layout.view_holder_empty_shelf_state
        },
        parent,
        false
    )
) {
    val label: TextView = when (type) {
        TYPE_EMPTY -> itemView.findViewById(R.id.empty_state_message_TextView)
        // In these two layouts the root view itself is the TextView, so the cast depends on the
        // layout's root element.
        TYPE_CATEGORY -> itemView as TextView
        TYPE_BOOKMARK -> itemView as TextView
        TYPE_COUNTRY -> itemView.findViewById(R.id.downloaded_item_title_TextView)
        TYPE_HELP -> itemView.findViewById(R.id.item_help_center_content_TextView)
        else -> itemView.findViewById(R.id.empty_state_message_TextView)
    }

    // These codes must match the branches in the layout choice, the label lookup, bind and
    // onSelectionChanged.
    companion object {
        const val TYPE_EMPTY = 0
        const val TYPE_CATEGORY = 1
        const val TYPE_BOOKMARK = 2
        const val TYPE_COUNTRY = 3
        const val TYPE_HELP = 4
    }
    
    override fun bind(data: Any?) {
        when (type) {
            // The empty cell is routed through bindWithPosition, passing the holder's current
            // adapter position.
            TYPE_EMPTY -> bindWithPosition(data, adapterPosition)
            TYPE_CATEGORY -> {
                val itemData = data as? Metadata2
                val testTag = when (data) {
                    is Metadata2 -> "category_${data.id}"
                    is String -> "text_$data"
                    else -> "item_unknown"
                }
                val normalizedTag = TestIdUtils.normalizeBusinessKey(testTag)
                
                // A String is shown as it is and a Metadata2 shows its title; any other data
                // leaves the text from the last bind unchanged.
                when (data) {
                    is String -> label.text = data
                    is Metadata2 -> label.text = itemData?.title
                }
            }
            TYPE_BOOKMARK -> {
                val itemData = data as? entity.store.serializers.Bookmark
                val testTag = when (data) {
                    is entity.store.serializers.Bookmark -> "text_${data.note}"
                    is String -> "text_$data"
                    else -> "item_unknown"
                }
                val normalizedTag = TestIdUtils.normalizeBusinessKey(testTag)
                
                when (data) {
                    is String -> label.text = data
                    is entity.store.serializers.Bookmark -> label.text = itemData?.note
                }
            }
            TYPE_COUNTRY -> {
                // Country cells require CountryItem data; anything else fails this hard cast.
                val countryItem = data as CountryItem
                label.text = countryItem.name
            }
            TYPE_HELP -> {
                val article = data as HelpArticleEntity
                val testTag = "article_${article.id}"
                val normalizedTag = TestIdUtils.normalizeBusinessKey(testTag)
                
                label.text = article.title
                // The listener is replaced on every bind, so a recycled holder opens the article
                // it shows now.
                itemView.setOnClickListener {
                    // FaqArticleDetailActivity reads the article id as "feedbackId" and its title as "faqArticleTitle".
                    it.context.startActivity(android.content.Intent(it.context, com.pelnetec.talnenia.ui.user.feedback.FaqArticleDetailActivity::class.java)
                        .putExtra("feedbackId", article.id).putExtra("faqArticleTitle", article.title))
                }
            }
        }
    }
    
    // Only the empty cell is handled here, and it shows MessageItem text; other data leaves the
    // label as it was.
    override fun bindWithPosition(data: Any?, position: Int) {
        when (type) {
            TYPE_EMPTY -> {
                if (data is MessageItem) {
                    label.text = data.message
                }
            }
            else -> super.bindWithPosition(data, position)
        }
    }
    
    // Only category and bookmark cells mirror the selection onto the view; all other types ignore
    // it.
    override fun onSelectionChanged(selected: Boolean) {
        when (type) {
            TYPE_CATEGORY -> itemView.isSelected = selected
            TYPE_BOOKMARK -> itemView.isSelected = selected
        }
    }
}
