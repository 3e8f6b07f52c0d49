package app.login

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.TextView
import app.compat.AndroidUtils
import app.e2e.TestIdUtils
import app.image2.ImageUtils
import app.store.BookDetailClickListener
import app.util7.ResourceIdUtils
import app.util9.FormatUtils
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.bumptech.glide.RequestManager
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.OrderProductEntity
import com.pelnetec.talnenia.entity.store.ProductEntity
import p67.fox.Client
import ui.base.BaseViewHolder

class OrderItemViewHolder : BaseViewHolder {
    /**
     * This is 0 or 1, fixed by the constructor used; bind picks its branch by it.
     */
    val viewType: Int
    val coverView: ImageView
    val nameView: TextView
    val authorView: TextView
    val numberView: TextView
    val copyrightView: TextView
    val moneyView: TextView?

    val imageLoader: RequestManager?

    constructor(parent: ViewGroup) : super(
        parent,
        R.layout.holder_order_detail_item_layout
    ) {
        // No RequestManager is set here, and this viewType never reaches the else branch of bind.
        viewType = 0
        imageLoader = null
        coverView = itemView.findViewById<ImageView>(R.id.item_book_info_cover_ImageView)
        nameView = itemView.findViewById<TextView>(R.id.item_book_info_name_TextView)
        authorView = itemView.findViewById<TextView>(R.id.item_order_author_TextView)
        numberView = itemView.findViewById<TextView>(R.id.item_order_number_one_TextView)
        copyrightView = itemView.findViewById<TextView>(R.id.item_order_copyright_TextView)
        moneyView = itemView.findViewById<TextView>(R.id.item_order_money_TextView)
    }


    constructor(parent: ViewGroup, imageRequests: RequestManager) : super(
        parent,
        R.layout.cell_recommend_style_01
    ) {
        this.viewType = 1
        this.imageLoader = imageRequests
        // This layout has no price view, and only viewType 0 writes to it.
        moneyView = null
        coverView = itemView.findViewById<AdaptiveImageView>(R.id.recommend_style_01_cover_ImageView)
        nameView = itemView.findViewById<TextView>(R.id.recommend_style_01_name_TextView)
        authorView =
            itemView.findViewById<TextView>(R.id.recommend_style_01_author_TextView)
        numberView =
            itemView.findViewById<TextView>(R.id.recommend_style_01_free_flag_TextView)
        copyrightView =
            itemView.findViewById<TextView>(R.id.recommend_style_01_discount_TextView)
    }

    override fun bind(item: Any?) {
        when (this.viewType) {
            0 -> {
                val product = item as OrderProductEntity
                val uri = AndroidUtils.createRequestWithReferer(product.cover)
                ImageUtils.loadImage(coverView, uri, R.drawable.ic_default_book_cover, null)

                nameView.setText(product.title)
                copyrightView.setText(product.publisherName)
                val author = AndroidUtils.joinStringsWithSpace(product.authorList)
                if (author.isNotEmpty()) {
                    authorView.visibility = View.VISIBLE
                    authorView.setText(author)
                } else {
                    authorView.visibility = View.GONE
                }
                // A count of 3 shows as x3.
                numberView.text = "x" + product.count
                moneyView?.text = FormatUtils.formatPrice(product.price, product.currency)
                // Both branches set height and scale type, because a recycled cover keeps the last
                // item's values. Type 1 gets a fixed 40dp height stretched with FIT_XY; other
                // types wrap their height and align with FIT_START.
                if (product.type == 1) {    // 礼品卡样式
                    val coverParams = coverView.layoutParams
                    coverParams.height = ResourceIdUtils.dpToPx(40f)
                    coverView.scaleType = ScaleType.FIT_XY
                } else {
                    val coverParams = coverView.layoutParams
                    coverParams.height = LayoutParams.WRAP_CONTENT
                    coverView.scaleType = ScaleType.FIT_START
                }
            }

            else -> {
                val product = item as ProductEntity
                val discounts = product.activitiesList
                TestIdUtils.normalizeBusinessKey("product_" + product.productId)
                // imageLoader!! holds because this branch only runs for viewType 1, whose
                // constructor set it; the cast matches the view type requested there.
                ImageUtils.loadImageInto(
                    this.imageLoader!!,
                    coverView as AdaptiveImageView,
                    AndroidUtils.createRequestWithReferer(product.cover),
                    R.drawable.ic_default_book_cover,
                    Client.loadOptions(),
                    null
                )

                nameView.text = product.title
                // Unlike viewType 0, this branch never hides the author view.
                authorView.text = AndroidUtils.joinNamesWithSpace(product.authorList)
                // A price of exactly 0 shows only the free flag.
                if (product.price == 0f) {
                    numberView.visibility = View.VISIBLE
                    copyrightView.visibility = View.GONE
                } else {
                    var discount = product.discount
                    // When the product has activities, the first activity's discount overrides the
                    // product's own.
                    if (discounts != null && discounts.isNotEmpty()) discount =
                        discounts[0]!!.discount
                    // Only a fraction strictly between 0 and 1 counts as a discount. For example,
                    // 0.8 hides the free flag and shows the formatted text, while 1.0 or 0 hides
                    // both views.
                    if (discount < 1.0f && discount > 0.0f) {
                        numberView.visibility = View.GONE
                        val discountText = FormatUtils.formatDiscount(discount, "%.2f")
                        // If the text formats to null or empty, the view is hidden instead of
                        // shown blank.
                        if (discountText != null && discountText.isNotEmpty()) {
                            copyrightView.visibility = View.VISIBLE
                            copyrightView.setText(discountText)
                        } else {
                            copyrightView.visibility = View.GONE
                        }
                    } else {
                        numberView.visibility = View.GONE
                        copyrightView.visibility = View.GONE
                    }
                }
                // The listener is set on each bind, so a click uses the item now shown.
                itemView.setOnClickListener(BookDetailClickListener(1, item))
            }
        }
    }
}
