/*
 * Shows a store-list section title row by inflating the title layout and copying a TitleHeader's
 * title into its text view.
 */
package app.store.list

import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

/** A section title row of the store list ([TitleHeader]). */
class TitleHeaderHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.downloaded_list_title_layout) {
    private val titleView: TextView = itemView.findViewById(R.id.downloaded_item_title_TextView)

    override fun bind(obj: Any?) {
        // Any other object is ignored, so a reused row keeps the title it showed before.
        if (obj is TitleHeader) {
            titleView.text = obj.title
        }
    }
}
