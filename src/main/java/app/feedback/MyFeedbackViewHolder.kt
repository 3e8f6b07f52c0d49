package app.feedback

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.DotView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.feedback.FeedbackListItemEntity
import app.util9.FormatUtils
import ui.base.BaseViewHolder

/**
 * Binds one row of the user's feedback list: it shows the title, the last-reply time, the unread
 * dot and the reply count. It also wires both the row and the reply-count view to open
 * FeedbackDetailActivity for that feedback.
 */
class MyFeedbackViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.holder_my_feedback_item_layout) {

    val unreadFlagView: DotView = itemView.findViewById(R.id.item_my_feedback_unread_flag_DotView)
    val titleView: TextView = itemView.findViewById(R.id.item_my_feedback_title_TextView)
    val timeView: TextView = itemView.findViewById(R.id.item_my_feedback_time_TextView)
    val messageCountLayout: GroupImageTextLayout = itemView.findViewById(R.id.item_my_feedback_message_count_Layout)

    override fun bind(o: Any?) {
        val entity = o as FeedbackListItemEntity
        titleView.text = entity.messageText
        timeView.text = FormatUtils.formatDateTime(entity.lastReplyTime)
        // Only hasNewMessage == 1 shows the dot; any other value hides it.
        unreadFlagView.visibility = if (entity.hasNewMessage == 1)
            View.VISIBLE
        else
            View.GONE

        // The reply count is shown as plain text, so a value of 0 is shown as "0" rather than
        // hidden.
        messageCountLayout.setText(entity.replyCount.toString())
        // One listener serves both views, so tapping the row or the count opens the same detail
        // screen, with feedbackId passed in the "feedbackId" extra.
        val listener = View.OnClickListener {
            val context = itemView.context
            context.startActivity(
                android.content.Intent(context, com.pelnetec.talnenia.ui.user.feedback.FeedbackDetailActivity::class.java)
                    .putExtra("feedbackId", entity.feedbackId)
            )
        }
        // Both listeners are set again on each bind, so a recycled holder opens the newly bound
        // feedback and not the previous one.
        itemView.setOnClickListener(listener)
        messageCountLayout.setOnClickListener(listener)
    }
}
