/*
 * Binds one recommended product into a card cell, with the layout chosen by the style passed in.
 * bind casts the item to ProductEntity, loads the cover with a placeholder, and sets the title,
 * the free or discount flag, and a click listener that opens the book detail. When activitiesList
 * has a first entry, that entry's discount and amounts replace the product's own. Style 1 then
 * shows authors and an HTML description; any other style shows a struck-through original price and
 * a red discounted price.
 */
package app.download2

import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.bumptech.glide.RequestManager
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ProductEntity
import app.e2e.TestIdUtils
import app.image2.ImageUtils
import app.compat.AndroidUtils
import app.store.BookDetailClickListener
import app.util9.AppUtil
import app.util9.FormatUtils
import utils.AppUtils
import p67.fox.Client
import ui.base.BaseViewHolder

class RecommendProductViewHolder(
    parent: ViewGroup,
    private val style: Int,
    private val imageRequests: RequestManager,
) : BaseViewHolder(parent, R.layout.cell_recommend_style_02) {

    private val imageCover: AdaptiveImageView =
        itemView.findViewById(R.id.recommend_style_02_cover_ImageView)
    private val textProductName: TextView =
        itemView.findViewById(R.id.recommend_style_02_name_TextView)

    private val textAuthor: TextView =
        itemView.findViewById(R.id.recommend_style_02_author_TextView)

    private val textDescription: TextView =
        itemView.findViewById(R.id.recommend_style_02_desc_TextView)
    private val textFreeFlag: TextView =
        itemView.findViewById(R.id.recommend_style_02_free_flag_TextView)
    private val textDiscountFlag: TextView =
        itemView.findViewById(R.id.recommend_style_02_discount_flag_TextView)

    private val textOriginalPrice: TextView =
        itemView.findViewById(R.id.recommend_style_02_oringal_price_TextView)

    private val textDiscountPrice: TextView =
        itemView.findViewById(R.id.recommend_style_02_discount_price_TextView)
    private val priceContainer: ViewGroup =
        itemView.findViewById(R.id.recommend_style_02_price_container_layout)
    private val infoContainer: ViewGroup =
        itemView.findViewById(R.id.recommend_style_02_info_container_layout)

    /**
     * The cast has no check, so an item that is not a ProductEntity throws ClassCastException.
     */
    override fun bind(item: Any?) {
        val product = item as ProductEntity

        // When activitiesList is non-empty, its first entry supplies the discount, price and converted price,
        // overriding the product's own fields.
        val coverRatio = product.activitiesList
        val _context = imageCover.context
        TestIdUtils.normalizeBusinessKey("product_" + product.productId)

        ImageUtils.loadImageInto(
            imageRequests,
            imageCover,
            AndroidUtils.createRequestWithReferer(product.cover),
            R.drawable.ic_default_book_cover,
            Client.getDefault(),
            null,
        )
        textProductName.text = product.title
        // Any price at or below zero shows the free flag; the branches below change it only for a
        // price of exactly zero or when no discount applies.
        textFreeFlag.visibility = if (product.price <= 0f) View.VISIBLE else View.GONE

        this.itemView.setOnClickListener(
            BookDetailClickListener(2, item)
        )

        var discount: Float;
        // Effective discount: activities [discount 0.7] gives 0.7 even when product.discount is
        // 0.9, and a null or empty list falls back to the product.
        val ratio =
            if (coverRatio?.isNotEmpty() == true) coverRatio[0].discount else product.discount
        // A price of exactly zero takes priority over any discount: the free flag is shown and the
        // discount flag hidden.
        if (product.price == 0f) {
            textFreeFlag.visibility = View.VISIBLE
            textDiscountFlag.visibility = View.GONE
        } else if (ratio < 1f && ratio > 0f) {
            discount = ratio
            val formatDiscount = FormatUtils.formatDiscount(discount, "%.2f")
            // When formatting yields null or empty text, the flag keeps its previous visibility
            // and text.
            if (!formatDiscount.isNullOrEmpty()) {
                textDiscountFlag.visibility = View.VISIBLE
                textDiscountFlag.text = formatDiscount
            }
        } else {
            textFreeFlag.visibility = View.GONE
            textDiscountFlag.visibility = View.GONE
        }

        // Style 1 swaps the price block for authors and description; the style is fixed when the
        // adapter creates this holder.
        if (style == 1) {
            priceContainer.visibility = View.GONE
            infoContainer.visibility = View.VISIBLE
            val authorName = AndroidUtils.joinNamesWithSpace(product.authorList)

            textAuthor.text = authorName

            val htmlString = product.desc
            // The description is parsed as HTML, so its tags render as formatting rather than as
            // literal text.
            val sequence = Html.fromHtml(htmlString)
            textDescription.text = sequence

        } else {
            priceContainer.visibility = View.VISIBLE
            infoContainer.visibility = View.GONE

            // In the price layout the flag is set again from the same ratio without the range
            // check, so here it depends only on what formatDiscount returns.
            discount = ratio
            val formatDiscount = FormatUtils.formatDiscount(discount, "%.2f")
            if (!formatDiscount.isNullOrEmpty()) {
                textDiscountFlag.visibility = View.VISIBLE
                textDiscountFlag.text = formatDiscount
            }

            // set original price
            val originalPrice = "$" + product.originalPrice
            val originalPriceText = AndroidUtils.getAppString(R.string.original_price)
            val text = originalPriceText + originalPrice

            val spannableString = SpannableString(text)
            // The strike covers only the "$"-prefixed price found by indexOf; a 10-character label
            // followed by "$12.5" strikes indices 10 to 15.
            val spanStartIndex = spannableString.indexOf(originalPrice)
            val spanEndIndex = spanStartIndex + originalPrice.length
            val flag = Spanned.SPAN_INCLUSIVE_INCLUSIVE
            spannableString.setSpan(StrikethroughSpan(), spanStartIndex, spanEndIndex, flag)
            textOriginalPrice.text = spannableString

            // set discount
            val discountPriceText = AndroidUtils.getAppString(R.string.discount_price)

            // Use the first activity if available, otherwise fallback to product
            val scale = coverRatio?.firstOrNull()?.amount?.toString() ?: product.price.toString()
            // scale falls back to product.price when the first activity's amount is null, but this
            // step takes amountCNY from the first activity whenever the list is non-empty.
            val crop =
                if (coverRatio?.isNotEmpty() == true) coverRatio[0].amountCNY else product.priceCNY
            val exchangedPrice = AppUtil.formatConvertedPrice(crop)

            // The amount text and the formatted converted price are joined with no separator after
            // "$", so both appear in one red run.
            val productPrice = "$" + scale + exchangedPrice
            val discountString =
                SpannableString(
                    discountPriceText + productPrice
                )
            // The red span runs from the first occurrence of the price to the end of the string;
            // the check skips the span if indexOf returns -1.
            val inx0 = discountString.indexOf(productPrice)
            if (inx0 >= 0) {
                val color =
                    _context.resources.getColor(R.color.color_red_E33733)
                val leng = discountString.length
                val flag =
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                discountString.setSpan(ForegroundColorSpan(color), inx0, leng, flag)
            }

            textDiscountPrice.text = discountString
            // Passes the helper the effective price shown in red, the original price and the
            // original-price view, so all three come from the same choice made above.
            AppUtils.updateVisibility(
                if (coverRatio?.isNotEmpty() == true) coverRatio[0].amount else product.price,
                product.originalPrice,
                textOriginalPrice
            )
        }
    }
}
