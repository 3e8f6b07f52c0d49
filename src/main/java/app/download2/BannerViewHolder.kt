/*
 * Binds one banner entity to its carousel page. It tags the view by the banner's jump target and
 * opens a started/finished report span that carries the banner position and container id. It then
 * loads the image through ImageUtils, with a listener that closes the span, and wires the click to
 * BannerClickHandler. bannerPosition must be set before bind, because bind reads it when it builds
 * the span attributes.
 */
package app.download2

import android.widget.ImageView
import android.view.ViewGroup

import app.analytics.SharedDispatchHolder
import app.compat.AndroidUtils
import app.diagnostics2.ResultKind
import app.e2e.TestIdUtils
import app.image2.ImageUtils
import ui.base.BaseViewHolder

import com.bumptech.glide.RequestManager
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity

import p67.fox.Client

/**
 * 书城首页 Banner 轮播的 ViewHolder：加载 banner 图片，并通过 [BannerImageListener]
 * 上报 store.banner_image.started/finished。
 */
internal class BannerViewHolder(parent: ViewGroup, private val imageRequests: RequestManager) : BaseViewHolder(parent, R.layout.widget_view_holder_banner_layout) {
    private val imageView: ImageView = itemView.findViewById(R.id.item_banner_ImageView)
    var bannerPosition: Int = 0

    override fun bind(data: Any?) {
        // data must be a NewWidgetDetailEntity; the cast throws for null or for any other type.
        val banner = data as NewWidgetDetailEntity
        // 按跳转目标区分：detail / container，都没有则为 unknown
        val typeName = when {
            // detailId wins when both ids are positive. detailId 12 gives "detail_12", and
            // detailId 0 with containerId 5 gives "container_5".
            banner.detailId > 0 -> "detail_${banner.detailId}"
            banner.containerId > 0 -> "container_${banner.containerId}"
            else -> "banner_unknown"
        }
        TestIdUtils.testId(typeName)
        val imageUrl = banner.imgPath
        val containerId = banner.containerId
        // These are copied into locals so the attribute lambda records the values at bind time,
        // not whatever the recycled holder holds later.
        val index = bannerPosition
        val reporter = SharedDispatchHolder.dispatchFactory.startSpan(
            "store.banner_image.started",
            "store.banner_image.finished",
            { Unit },
            { attrs -> (attrs as MutableMap<String, Any?>).putAll(mapOf("bannerPosition" to index, "containerId" to containerId)) }
        )
        // The listener exists only when a span was opened and the URL is non-blank. A blank URL is
        // reported as failure "banner_image#1" right away, and the load then runs with no
        // listener, so no second report is made. A null reporter means nothing is reported at all.
        val listener: BannerImageListener? = if (reporter != null && !imageUrl.isNullOrBlank()) {
            BannerImageListener(reporter)
        } else {
            // 无图可加载（url 为空）直接记为失败
            reporter?.report(ResultKind.FAILURE, "banner_image#1")
            null
        }
        ImageUtils.loadImageInto(
            imageRequests,
            imageView,
            AndroidUtils.createRequestWithReferer(imageUrl),
            R.drawable.ic_load_failed_bg,
            Client.e(),
            listener
        )
        imageView.setOnClickListener { BannerClickHandler.onClick(this, banner) }
    }
}
