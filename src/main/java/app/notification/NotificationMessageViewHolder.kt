/*
 * Binds one notification entity into a list row showing its time, its title, an optional rounded
 * cover image, a summary text and an unread dot. When a cover URL exists, the image is shown and
 * the subtitle moves into the detail layout, hiding the plain content view. Otherwise the subtitle
 * fills the content view and the detail layout shows a fixed look-detail label. Tapping the row
 * marks the notification read in the repository, updates the entity and hides the dot before
 * opening the detail screen.
 */
package app.notification

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.compat.AndroidUtils
import app.constants.ReadStatus
import app.e2e.UiConstants
import app.image2.ImageUtils
import app.tts4.SdkInitializer
import com.bumptech.glide.request.RequestOptions as CoverRequestOptions
import app.transform.RoundedCornersTransformation
import app.util9.FormatUtils
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.DotView
import com.bumptech.glide.Glide
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import p67.fox.Client
import ui.base.BaseViewHolder
import java.util.Date

class NotificationMessageViewHolder(
    parent: ViewGroup
) : BaseViewHolder(parent, R.layout.holder_notification_center_message_layout) {
    val timeView: TextView = itemView.findViewById(R.id.notification_message_time_TextView)
    val titleView: TextView = itemView.findViewById(R.id.notification_message_title_TextView)
    val contentView: TextView = itemView.findViewById(R.id.notification_message_content_TextView)
    val pictureView: ImageView = itemView.findViewById(R.id.notification_message_picture_ImageView)
    val detailLayout: GroupImageTextLayout = itemView.findViewById(R.id.notification_message_view_detail_Layout)
    val dotView: DotView = itemView.findViewById(R.id.notification_message_dot_View)

    /**
     * The cast fails at runtime for null or for any type other than NotificationEntity.
     */
    override fun bind(item: Any?) {
        item as NotificationEntity

        // Ids of 0 or below fall back to the type, so such notices of one type share a key.
        if (item.id > 0) {
            UiConstants.normalizeBusinessKey("notification_${item.id}")
        } else {
            UiConstants.normalizeBusinessKey("notification_${item.type}")
        }

        val timestamp = item.lastUpdateTime
        val dateString = FormatUtils.CHINESE_DATE_TIME_FORMAT.format(Date(timestamp))
        timeView.text = dateString
        titleView.text = item.title

        val pictureUrl = item.cover
        // Both branches set every visibility explicitly, since a recycled holder may still show
        // the other layout from its last item.
        if (!pictureUrl.isNullOrEmpty()) {
            pictureView.visibility = View.VISIBLE

            val requestUrl = AndroidUtils.createRequestWithReferer(pictureUrl)
            // Corners are rounded with a 5 dp radius converted to pixels for the current screen.
            val cornerRadius = AndroidUtils.dpToPixels(5)

            ImageUtils.applyProxy(pictureView.context, Client.e())

            Glide.with(pictureView.context)
                .load(requestUrl)
                .apply(CoverRequestOptions().transform(RoundedCornersTransformation(cornerRadius)) as CoverRequestOptions)
                .into(pictureView)

            contentView.visibility = View.GONE
            detailLayout.setText(item.subTitle)
        } else {
            val content = item.subTitle
            contentView.text = content
            pictureView.visibility = View.GONE
            contentView.visibility = View.VISIBLE
            detailLayout.setText(R.string.look_detail)
        }

        dotView.visibility = if (item.read == ReadStatus.UNREAD.status) View.VISIBLE else View.GONE

        // Opening a notice marks it read here as on the backend (the detail request), so its dot
        // and the centre's badge (re-counted on resume) drop.
        itemView.setOnClickListener {
            // The listener holds the item from this bind, and each rebind replaces it, so a
            // recycled row never marks a previous notice.
            SdkInitializer.requireSdk().userRepository.markRead(item.id)
            item.read = ReadStatus.READ.status
            dotView.visibility = View.GONE
            app.util5.AppUtils.openNotificationDetail(itemView.context, item.id, item.type, null)
        }
    }
}
