package app.store

import ui.base.BaseViewHolder
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.R
import entity.store.serializers.Cover
import entity.ProductDetailEntity
import pricing.PriceViewUtils
import app.tts4.SdkInitializer
import app.e2e.TestIdUtils
import user.joinTags
import app.util9.AppUtil
import app.util9.CoverUtils
import app.util9.FormatUtils

class ProductActivityViewHolder(
    viewGroup: ViewGroup,
    val productId: Long,
    val showCurrentPrice: Boolean
) : BaseViewHolder(viewGroup, R.layout.item_activity_book_layout) {

    val checkImageView = itemView.findViewById<ImageView>(R.id.item_activity_check_ImageView)
    val coverImageView = itemView.findViewById<AdaptiveImageView>(R.id.item_activity_cover_ImageView)
    val discountView = itemView.findViewById<TextView>(R.id.item_activity_discount_TextView)
    val bookNameView = itemView.findViewById<TextView>(R.id.item_activity_book_name_TextView)
    val authorView = itemView.findViewById<TextView>(R.id.item_activity_author_TextView)
    val priceValueView = itemView.findViewById<TextView>(R.id.item_activity_price_value_TextView)
    val priceLabelView = itemView.findViewById<TextView>(R.id.item_activity_price_label_TextView)
    val originalPriceView = itemView.findViewById<TextView>(R.id.item_activity_original_price_TextView)

    override fun bind(item: Any?) {
        // item must be a ProductDetailEntity; anything else throws ClassCastException.
        val book = item as ProductDetailEntity
        val list : List<Cover>? = book.genres
        val s = "product_${ book.id}"
        TestIdUtils.normalizeBusinessKey(s);
        CoverUtils.applyCover(coverImageView, book.coverUrl)
        bookNameView.text = book.publisher
        originalPriceView.text = AppUtil.buildOriginalPriceHtml(book.rating, book.language)
        // A genre whose width equals the book id overrides the book's own price fields.
        val match = findMatchingItem(book)
        priceValueView.text = Html.fromHtml(
            if (match == null) {
                AppUtil.buildPriceSpan(book.language, book.cover, book.description)
            } else {
                AppUtil.buildPriceSpan(book.language, match.height, match.scale)
            }
        )
        // Original-price visibility uses the matched height, or book.cover when nothing matches.
        PriceViewUtils.updateVisibility(findMatchingItem(book)?.height ?: book.cover, book.rating, originalPriceView)
        authorView.text = SdkInitializer.requireSdk().userRepository.joinTags(book.reviews)
        if (this.showCurrentPrice) {
            this.priceLabelView.setText(R.string.current_price)
        } else {
            this.priceLabelView.setText(R.string.title_activity_price)
        }
        // Without a matching activity entry in the list no discount is shown.
        val discountText = if (list != null && list.isNotEmpty()) {
            val entry = list.firstOrNull { it.id == this.productId }
            // An id-matched entry with no match yields an empty string, which hides the discount
            // view.
            if (entry == null) "" else FormatUtils.formatDiscount(entry.ratio, "%.1f")
        } else {
            // With a null or empty genre list the discount comes from ratingCount.
            FormatUtils.formatDiscount(book.ratingCount, "%.1f")
        }
        // Returning early leaves the hidden view's previous text in place.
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
         * First genre whose width equals the book id; null when genres is null or none match.
         */
        fun findMatchingItem(book: ProductDetailEntity): Cover? =
            book.genres?.firstOrNull { it.width == book.id }
    }
}
