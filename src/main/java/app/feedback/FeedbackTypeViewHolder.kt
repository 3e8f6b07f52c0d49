/*
 * Binds one feedback tag by showing its tagName; the adapter drives the selected state through
 * contentTextView.
 */
package app.feedback

import android.widget.TextView
import android.view.ViewGroup
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import ui.base.BaseViewHolder

class FeedbackTypeViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.holder_item_feedback_type_layout) {

    val contentTextView: TextView = itemView.findViewById(R.id.type_feedback_content_TextView)

    override fun bind(o: Any?) {
        // The cast throws if the item is not a FeedbackTagEntity.
        val entity = o as FeedbackTagEntity
        contentTextView.text = entity.tagName
    }
}
