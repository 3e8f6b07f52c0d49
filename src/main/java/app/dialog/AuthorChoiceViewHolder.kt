package app.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

class AuthorChoiceViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_author_choice_layout) {

    val descTextView: TextView = itemView.findViewById(R.id.item_bottom_single_choice_desc_TextView)
    val separatorView: View = itemView.findViewById(R.id.item_author_choice_separator_View)

    /**
     * data must be a PickerItem. The first row hides its separator, so separators appear only
     * between items.
     */
    override fun bindWithPosition(data: Any?, position: Int) {
        val item = data as PickerItem
        descTextView.text = item.label
        val visibility = if (position > 0) View.VISIBLE else View.GONE
        separatorView.setVisibility(visibility)
    }
}
