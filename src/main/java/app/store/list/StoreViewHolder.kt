/*
 * Binds one of three row layouts chosen at construction: type 0 a shelf search result, type 1 a
 * single product on an order confirmation, type 2 an auto-turning banner. The fields hold
 * different things per layout. contentView is a cover image or the Banner, and state is a TextView
 * or a BannerState. titleView is a TextView or, for the banner, the id of the last bound
 * container. bind dispatches on viewType and sends type 0 to bindWithPosition, which handles only
 * type 0 itself and passes other types to the base class.
 */
package app.store.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.AppUtils
import ui.base.BaseViewHolder
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.bumptech.glide.RequestManager as p_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import com.pelnetec.talnenia.entity.store.AccountedProductsEntity
import com.pelnetec.talnenia.ui.reader.readium.ViewLayoutChangeListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.util.BannerUtils
import app.compat.AndroidUtils
import app.e2e.UiConstants
import app.util.getBookCacheKey as bookCacheKey
import app.tts4.SdkInitializer
import shared.BannerState
import app.diagnostics2.LoggerHolder
import app.download2.HomeBannerAdapter
import app.sync3.ShelfRepository as UserRepository
import app.util9.CoverUtils
import app.util9.FormatUtils
import java.util.ArrayList

class StoreViewHolder : BaseViewHolder {
    val viewType: Int
    val contentView: View
    /**
     * This is a var because the banner overwrites it with a Long container id in bind.
     */
    var titleView: Any? = null
    val state: Any?

    constructor(parent: ViewGroup, type: Int) : super(
        LayoutInflater.from(parent.context).inflate(
            if (type == 1) R.layout.item_holder_single_confirm_product_layout
            else R.layout.view_holder_search_result_shelf_layout,
            parent,
            false
        )
    ) {
        viewType = type
        // Any type other than 1 inflates and reads the shelf-search layout.
        if (type == 1) {
            // Single product for order confirmation
            contentView = itemView.findViewById<AdaptiveImageView>(R.id.order_confirm_single_book_cover_ImageView)
            titleView = itemView.findViewById<TextView>(R.id.order_confirm_single_book_name_TextView)
            state = itemView.findViewById<TextView>(R.id.order_confirm_single_book_price_TextView)
        } else {
            // Shelf search result
            contentView = itemView.findViewById<AdaptiveImageView>(R.id.search_result_cover_ImageView)
            titleView = itemView.findViewById<TextView>(R.id.search_result_name_TextView)
            state = itemView.findViewById<TextView>(R.id.search_result_author_TextView)
        }
    }
    /**
     * The banner turns every 5000 ms and shows a circle indicator. Its state starts at position 0,
     * and both listeners receive this holder.
     */
    constructor(parent: ViewGroup, imageRequests: p_2) : super(parent, R.layout.micro_holder_banner_layout) {
        viewType = 2
        contentView = itemView.findViewById<Banner<Any, HomeBannerAdapter>>(R.id.micro_holder_banner_layout)
        val adapter = HomeBannerAdapter(imageRequests)
        state = BannerState(0).apply { currentPosition = 0 }

        (contentView as Banner<Any, HomeBannerAdapter>).apply {
            setLoopTime(5000L)
            setAdapter(adapter)
                .setIndicator(CircleIndicator(itemView.context))
            addOnPageChangeListener(BannerPageListener(this@StoreViewHolder))
            addOnLayoutChangeListener(ViewLayoutChangeListener(3, this@StoreViewHolder))
        }
    }

    override fun bind(data: Any?) {
        when (viewType) {
            0 -> bindWithPosition(data, adapterPosition)

            1 -> {
                // Single order item
                val product = data as AccountedProductsEntity
                // The price shown is price minus activityAmount minus couponAmount, after the
                // currency symbol. For example, 30, 5 and 3 give the symbol followed by 22.
                CoverUtils.loadDefaultCover(contentView as AdaptiveImageView, product.cover)
                (titleView as TextView).setText(product.title)
                (state as TextView).setText(
                    FormatUtils.currencySymbol(product.currency) +
                            (product.price - product.activityAmount - product.couponAmount)
                )
            }

            else -> {
                // Banner
                val banner = contentView as Banner<Any, HomeBannerAdapter>
                val bannerList = data as WidgetContainerCombineEntity
                val containerUniqueId = bannerList.containerId

                // The label prefers a positive container id, then a non-blank containerKey, then a
                // fixed banner label.
                if (containerUniqueId > 0L) {
                    UiConstants.container_accessibility_label("container_$containerUniqueId")
                } else if (!bannerList.containerKey.isNullOrBlank()) {
                    UiConstants.container_accessibility_label("container_${bannerList.containerKey}")
                } else {
                    UiConstants.container_accessibility_label("container_banner")
                }

                // The same container is already shown, so nothing is reloaded
                if (containerUniqueId > 0L &&
                    titleView != null &&
                    titleView as Long == containerUniqueId
                    ) {
                    // Returning before setDatas keeps the banner on its current page when the same
                    // container is bound again. The load log is skipped too.
                    return
                }

                // The id is stored even when it is 0, but the check above needs a positive id, so
                // such containers reload on every bind.
                titleView = containerUniqueId
                val bannerState = state as BannerState
                banner.setDatas(bannerList.detailEntityList)

                // With logging enabled, the current real page is recorded, or 0 when the banner is
                // empty. Otherwise the position is cleared. The loop and pause flags are reset in
                // both cases.
                val tracker = LoggerHolder.instance
                if (tracker.enabled) {
                    val currentPosition = getCurrentBannerPosition()
                    bannerState.currentPosition = currentPosition ?: 0
                    bannerState.autoLoop = false
                    bannerState.paused = false
                } else {
                    bannerState.currentPosition = null
                    bannerState.autoLoop = false
                    bannerState.paused = false
                }

                // This is logged after setDatas, so item_count reflects the list just set.
                val containerId = bannerList.containerId
                val itemCount = banner.realCount
                tracker.log(
                    "store.banner_pager.loaded",
                    fill = {
                        it += mapOf(
                            "container_id" to containerId,
                            "item_count" to itemCount
                        )
                    }
                )
            }
        }
    }

    override fun bindWithPosition(data: Any?, position: Int) {
        when (viewType) {
            0 -> {
                // Shelf search result
                val cover = contentView as AdaptiveImageView
                val title = titleView as TextView
                // Data that is not a ShelfBook leaves the row showing its previous content.
                if (data is ShelfBook) {
                    val history = data.book
                    val keyword = data.keyword
                    bookCacheKey(history)
                    CoverUtils.loadCoverWithTransform(
                        cover,
                        AndroidUtils.createRequestWithReferer(history.cover),
                        AndroidUtils.dpToPixels(4)
                    )
                    // The keyword is highlighted in both the book name and the space-joined author
                    // list.
                    title.setText(AppUtils.highlightKeyword(history.resourceName, keyword, title))
                    // authorList must be an ArrayList or null, or this cast throws.
                    val authors = AndroidUtils.joinStringsWithSpace(history.authorList as ArrayList<String>?)
                    val state = state as TextView
                    state.setText(AppUtils.highlightKeyword(authors, keyword, state))
                    itemView.setOnClickListener(BookClickListener(history, 1))
                }
            }

            else -> super.bindWithPosition(data, position)
        }
    }

    /**
     * Returns null when the banner has no items. Otherwise it maps the pager's currentItem to an
     * index among the real items, allowing for infinite looping.
     */
    fun getCurrentBannerPosition(): Int? {
        val banner = contentView as Banner<*, *>
        val total = banner.realCount
        if (total <= 0) {
            return null
        }
        return BannerUtils.getRealPosition(banner.isInfiniteLoop, banner.currentItem, total)
    }
}
