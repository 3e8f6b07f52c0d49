/*
 * Binds a book cover image into one of two item layouts picked by viewType: 1 uses the order book
 * list layout, and any other value uses the confirm layout with an AdaptiveImageView. In bind, the
 * same viewType decides which entity type the item is cast to and how the cover is loaded. The
 * adapter must therefore pass a matching item for each view type.
 */
package app.store

import android.view.ViewGroup
import android.widget.ImageView
import ui.base.BaseViewHolder
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.AccountedProductsEntity
import com.pelnetec.talnenia.entity.store.OrderProductEntity
import app.compat.createRequestWithReferer
import app.e2e.TestIdUtils
import app.image2.ImageUtils
import app.util9.CoverUtils

class BookCoverHolder(
    parent: ViewGroup,
    private val viewType: Int
) : BaseViewHolder(
    parent,
    if (viewType == 1) {
        R.layout.holder_item_order_book_list_layout
    } else {
        R.layout.item_holder_confirm_multiple_book_layout
    }
) {

    // The two layouts use different ids, so this branch must mirror the layout choice passed to
    // BaseViewHolder.
    private val coverView: ImageView = if (viewType == 1) {
        itemView.findViewById<ImageView>(R.id.item_order_book_list_ImageView)
    } else {
        itemView.findViewById<AdaptiveImageView>(R.id.item_confirm_book_cover_ImageView)
    }

    override fun bind(item: Any?) {
        when (viewType) {
            0 -> {
                item as AccountedProductsEntity
                // 產生 E2E 測試用 id（結果未使用）
                TestIdUtils.toTestIdToken("product_${item.productId}")
                // The cast holds because viewType 0 inflates the confirm layout, whose cover view
                // is an AdaptiveImageView.
                val view = coverView as AdaptiveImageView
                CoverUtils.loadDefaultCover(view, item.cover)
                view.setOnClickListener(ProductClickListener(0, item))
            }
            else -> {
                item as OrderProductEntity
                ImageUtils.loadImage(
                    imageView = coverView,
                    item = item.cover.createRequestWithReferer(),
                    placeHolderResourceId = com.pelnetec.talnenia.R.drawable.ic_default_book_cover,
                    proxy = null,
                )
            }
        }
    }
}
