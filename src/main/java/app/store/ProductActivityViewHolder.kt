/*
 * Binds a ProductDetailEntity to one row of a promotion book list: cover, title, authors, original
 * price, current price, price label and discount badge. The shown price and the original-price
 * visibility come from the first activity entry whose productId matches the book, and fall back to
 * the book's own price fields. The discount is looked up by a separate rule. Selection state only
 * toggles the check image.
 */
package app.store

import ui.base.BaseViewHolder
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ActivityEntity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import utils.AppUtils
import app.tts4.SdkInitializer
import app.e2e.TestIdUtils
import app.sync3.ShelfRepository
import app.util9.AppUtil
import app.util9.CoverUtils
import app.util9.FormatUtils

class ProductActivityViewHolder(
    viewGroup: ViewGroup,
    val productId: Long,
    val showCurrentPrice: Boolean
) : BaseViewHolder(viewGroup, R.layout.item_activity_book_layout) {

    /**
     * Views are looked up once when the holder is built and reused on every bind.
     */
    val checkImageView = itemView.findViewById<ImageView>(R.id.item_activity_check_ImageView)
    val coverImageView = itemView.findViewById<AdaptiveImageView>(R.id.item_activity_cover_ImageView)
    val discountView = itemView.findViewById<TextView>(R.id.item_activity_discount_TextView)
    val bookNameView = itemView.findViewById<TextView>(R.id.item_activity_book_name_TextView)
    val authorView = itemView.findViewById<TextView>(R.id.item_activity_author_TextView)
    val priceValueView = itemView.findViewById<TextView>(R.id.item_activity_price_value_TextView)
    val priceLabelView = itemView.findViewById<TextView>(R.id.item_activity_price_label_TextView)
    val originalPriceView = itemView.findViewById<TextView>(R.id.item_activity_original_price_TextView)

    override fun bind(item: Any?) {
        // Any item that is not a ProductDetailEntity, including null, fails here with a
        // ClassCastException.
        val book = item as ProductDetailEntity
        val list : List<ActivityEntity>? = book.activitiesList
        val s = "product_${ book.productId}"
        TestIdUtils.normalizeBusinessKey(s);
        CoverUtils.loadDefaultCover(coverImageView, book.cover)
        bookNameView.text = book.title
        originalPriceView.text = AppUtil.buildOriginalPriceHtml(book.originalPrice, book.currency)
        // An activity entry for this product overrides the book's own price fields.
        val match = findMatchingItem(book)
        // For example, a book priced 10 with a matching entry of amount 8 shows 8, built from the
        // entry's amount and amountCNY alongside the book's currency.
        priceValueView.text = Html.fromHtml(
            if (match == null) {
                AppUtil.buildPriceSpan(book.currency, book.price, book.priceCNY)
            } else {
                AppUtil.buildPriceSpan(book.currency, match.amount, match.amountCNY)
            }
        )
        // Original-price visibility uses the matched amount, or book.price when nothing matches.
        AppUtils.updateVisibility(findMatchingItem(book)?.amount ?: book.price, book.originalPrice, originalPriceView)
        authorView.text = ShelfRepository.joinTags(SdkInitializer.requireSdk().userRepository, book.authorList)
        // The label text depends only on the constructor flag, not on whether an activity entry
        // matched.
        if (this.showCurrentPrice) {
            this.priceLabelView.setText(R.string.current_price)
        } else {
            this.priceLabelView.setText(R.string.title_activity_price)
        }
        // Without a matching activity entry in the list no discount is shown.
        val discountText = if (list != null && list.isNotEmpty()) {
            // Here entries are matched by activityId against this holder's productId, while
            // findMatchingItem compares productIds. A non-empty list with no such entry yields an
            // empty string.
            val entry = list.firstOrNull { it.activityId == this.productId }
            if (entry == null) "" else FormatUtils.formatDiscount(entry.discount, "%.1f")
        } else {
            // With a null or empty activity list the discount comes from the book's own discount.
            FormatUtils.formatDiscount(book.discount, "%.1f")
        }
        // An empty result hides the badge and ends the bind. Only a non-empty text is set and made
        // visible, so a reused row does not keep an earlier badge.
        if (discountText.isNullOrEmpty()) {
            discountView.visibility = View.GONE
            return
        }
        discountView.text = discountText
        discountView.visibility = View.VISIBLE
    }


    override fun onSelectionChanged(isSelected: Boolean) {
        this.checkImageView.isSelected = isSelected
    }

    companion object {
        /**
         * First activity entry for the book's product; null when the list is null or none match.
         */
        fun findMatchingItem(book: ProductDetailEntity): ActivityEntity? =
            book.activitiesList?.firstOrNull { it.productId == book.productId }
    }
}
