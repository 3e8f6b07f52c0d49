/*
 * Binds one message of a feedback conversation, styling it by sender. A messageType of 1 is shown
 * as the user's own message, with the user's avatar and the "mine" label; every other value is
 * shown as a system-service reply, with the app logo and the brand colour. Time and text are bound
 * in the same way for both.
 */
package app.feedback

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelnetec.talnenia.R
import app.entity.UserProfile
import com.pelnetec.talnenia.entity.feedback.FeedbackDetailEntity
import p67.fox.Client
import app.tts4.TtsConfig
import app.util9.CoverUtils
import app.util9.FormatUtils
import app.image2.ImageUtils
import androidx.core.content.ContextCompat
import ui.base.BaseViewHolder

class FeedbackDetailViewHolder(
    parent: ViewGroup,
    private val user: UserProfile?
) : BaseViewHolder(parent, R.layout.holder_item_feedback_detail_layout) {

    private val avatarView: ImageView = itemView.findViewById(R.id.item_feedback_detail_avatar_ImageView)
    private val timeView: TextView = itemView.findViewById(R.id.item_feedback_detail_time_TextView)
    private val nameView: TextView = itemView.findViewById(R.id.item_feedback_detail_name_TextView)
    val contentView: TextView = itemView.findViewById(R.id.item_feedback_detail_content_TextView)

    override fun bind(o: Any?) {
        val entity = o as FeedbackDetailEntity
        if (entity.messageType == 1) {
            // When user or its avatarUrl is null, the ic_default_avatar drawable is passed as the
            // fallback.
            CoverUtils.loadCover(avatarView, user?.avatarUrl, R.drawable.ic_default_avatar)
            // The name colour follows the current theme: black on the light theme, a translucent
            // colour otherwise.
            if (TtsConfig.isLightTheme()) {
                nameView.setTextColor(Color.BLACK)
            } else {
                nameView.setTextColor(Color.parseColor("#A0FFFFFF"))
            }
            nameView.setText(R.string.mine)
        } else {
            ImageUtils.loadCircleImage(avatarView, R.drawable.app_logo, Client.e())
            nameView.setTextColor(ContextCompat.getColor(itemView.context, R.color.brand_orange))
            nameView.setText(R.string.wd_system_service)
        }
        // The time and text are set on every bind, so a recycled holder never keeps the previous
        // message's values.
        timeView.text = FormatUtils.formatDateTime(entity.createTime)
        contentView.text = entity.messageText
    }
}
