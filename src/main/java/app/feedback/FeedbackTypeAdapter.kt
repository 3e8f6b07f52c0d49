package app.feedback

import android.view.ViewGroup
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder

/**
 * Shows feedback tags as a single-choice list, and selectedPosition records the one chosen row.
 */
class FeedbackTypeAdapter : BaseRecyclerAdapter() {

    /**
     * Starts at 0, so the first tag is selected until the user taps another.
     */
    var selectedPosition: Int = 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return FeedbackTypeViewHolder(parent)
    }

    override fun bindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        val typeHolder = holder as FeedbackTypeViewHolder
        typeHolder.bind(getItemAt(position))
        typeHolder.contentTextView.isSelected = selectedPosition == position
        typeHolder.itemView.setOnClickListener {
            // Uses the position captured at bind time; the full refresh then rebinds every row, so
            // the old row loses its selected state and the new one gains it.
            selectedPosition = position
            notifyDataSetChanged()
        }
    }
}
