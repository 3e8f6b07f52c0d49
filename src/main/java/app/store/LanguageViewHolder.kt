/*
 * Binds one language row by writing the entry's name into the text view; bind leaves the checked
 * flag view untouched.
 */
package app.store

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

class LanguageViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.holder_item_popupwindown_layout) {

    val checkedFlagView: ImageView = itemView.findViewById(R.id.item_popup_checked_flag_ImageView)
    val contentView: TextView = itemView.findViewById(R.id.item_popup_content_TextView)

    override fun bind(any: Any?) {
        // Throws for null or for any item that is not a LanguageEntity.
        val (name) = any as LanguageEntity
        contentView.text = name
    }
}
