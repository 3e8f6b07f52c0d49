/*
 * Holds the views of one product row in the cart and fills them from a CartProductEntity: title,
 * current and original prices with currency, a removed marker and a coupon marker. The row root is
 * a SwipeRevealLayout. Its move-to-favorite and delete buttons, like the content container, are
 * exposed as fields so a click listener can tell which view was hit.
 */
package app.bridge

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import utils.AppUtils
import app.util9.FormatUtils
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.CartProductEntity
import ui.base.BaseViewHolder

class CartBookViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_cart_book_info_layout) {
    /**
     * Views are looked up once per holder; an id absent from the layout fails as soon as the
     * holder is constructed.
     */
    val checkFlagView: ImageView =
        itemView.findViewById(R.id.book_cart_check_flag_ImageView)
    val coverImageView: AdaptiveImageView =
        itemView.findViewById(R.id.book_cart_cover_ImageView)
    val nameView: TextView =
        itemView.findViewById(R.id.book_cart_name_TextView)
    val realPriceView: TextView =
        itemView.findViewById(R.id.book_cart_real_price_TextView)
    val originalPriceLabelView: TextView =
        itemView.findViewById(R.id.book_cart_original_price_label_TextView)
    val originalPriceView: TextView =
        itemView.findViewById(R.id.book_cart_original_price_TextView)
    val couponView: TextView =
        itemView.findViewById(R.id.book_cart_coupon_TextView)
    val hasRemovedView: TextView =
        itemView.findViewById(R.id.book_cart_has_removed_TextView)
    val moveFavoriteButton: Button =
        itemView.findViewById(R.id.book_cart_move_favorite_Button)
    val deleteButton: Button =
        itemView.findViewById(R.id.book_cart_delete_Button)
    val contentContainer: ViewGroup =
        itemView.findViewById(R.id.book_cart_content_container_Layout)
    /**
     * The layout root must be a SwipeRevealLayout, or this cast throws.
     */
    val swipeLayout: SwipeRevealLayout =
        itemView as SwipeRevealLayout

    override fun bind(
        data: Any?,
    ) {
        val item = data as CartProductEntity

        nameView.text = item.title

        realPriceView.text = FormatUtils.formatPrice(item.putInPrice, item.currency)

        originalPriceView.text = FormatUtils.formatPrice(item.originalPrice, item.currency)

        // AppUtils gets both prices and decides whether the original price and its label show.
        AppUtils.updateVisibility(
            item.putInPrice,
            item.originalPrice,
            originalPriceLabelView,
            originalPriceView,
        )

        // Any status other than 1, for example 0 or 2, shows the removed marker.
        if (item.status != 1) {
            hasRemovedView.visibility = View.VISIBLE
        } else {
            hasRemovedView.visibility = View.GONE
        }

        // The coupon marker shows only for a non-null, non-empty coupon list.
        couponView.visibility = if (item.couponsList.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
}
