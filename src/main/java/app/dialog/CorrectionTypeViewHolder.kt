/*
 * Binds a FeedbackTagEntity to a correction list item by showing its tagName; checkView is left
 * public for the adapter to toggle, and any other data type fails the cast in bind.
 */
package app.dialog

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import ui.base.BaseViewHolder

class CorrectionTypeViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_correction_dialog_layout) {

    private val nameView: TextView = itemView.findViewById(R.id.item_correction_type_Name_TextView)
    val checkView: ImageView = itemView.findViewById(R.id.item_correction_check_ImageView)

    override fun bind(data: Any?) {
        val data = data as FeedbackTagEntity
        nameView.text = data.tagName
    }
}
