/*
 * Binds one favourite-book row: cover, title, author, an original price, a current price built as
 * HTML by AppUtil, and a purchased flag. Views are looked up once in init and exposed so
 * FavoriteAdapter can set the check mark, the swipe state and the click handlers itself. Prices
 * are read from the entity after any activity values are copied in, so the first activity's
 * amount, not the stored price, becomes the current price.
 */
package app.booknote

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import utils.AppUtils as UiHelper
import com.pelnetec.talnenia.entity.store.FavoriteBookEntity
import app.util9.AppUtil
import app.util9.CoverUtils
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

class FavoriteViewHolder(group: ViewGroup) : BaseViewHolder(group, R.layout.holder_favorite_item_layout) {

    /**
     * The last bound item; it is null until bind runs.
     */
    var entity: FavoriteBookEntity? = null

    val dataContainerLayout: ConstraintLayout
    val deleteButton: Button
    val coverImageView: AdaptiveImageView
    val nameTextView: TextView
    val authorTextView: TextView

    val originalPriceTextView: TextView
    val discountPriceTextView: TextView

    val checkImageView: ImageView
    val purchaseFlagImageView: ImageView

    init {
        dataContainerLayout = itemView.findViewById(R.id.item_favorite_data_container_Layout)
        deleteButton = itemView.findViewById(R.id.item_favorite_delete_Button)
        coverImageView = itemView.findViewById(R.id.item_favorite_cover_ImageView)
        nameTextView = itemView.findViewById(R.id.item_favorite_name_TextView)
        authorTextView = itemView.findViewById(R.id.item_favorite_author_TextView)

        originalPriceTextView = itemView.findViewById(R.id.item_favorite_original_price_TextView)
        discountPriceTextView = itemView.findViewById(R.id.item_favorite_discount_price_TextView)

        checkImageView = itemView.findViewById(R.id.item_favorite_check_ImageView)
        purchaseFlagImageView = itemView.findViewById(R.id.item_favorite_purchase_flag_ImageView)
    }

    override fun bind(data: Any?) {
        entity = data as FavoriteBookEntity
        // page holds the currency code passed to both price builders; a null currency becomes an
        // empty string.
        val page = data.currency.orEmpty()

        // When activitiesList is non-empty, the first activity's values overwrite currentPrice, priceCNY and discount
        // on the bound entity itself.
        data.activitiesList?.takeIf { it.isNotEmpty() }?.also { list ->
            entity!!.currentPrice = entity!!.activitiesList!![0]!!.amount.toDouble()
            data.priceCNY = list[0]!!.amountCNY.toDouble()
            data.discount = list[0]!!.discount.toDouble()
        }

        // cover must be non-null. When activitiesList is empty, currentPrice, priceCNY and discount must already be
        // set, or the !! calls below throw.
        CoverUtils.loadDefaultCover(coverImageView, data.cover!!)
        nameTextView.text = data.title
        authorTextView.text = data.author
        // A null originalPrice is treated as 0 for both price text and visibility.
        val originPrice = data.originalPrice?.toFloat()?:0F
        originalPriceTextView.text = AppUtil.buildOriginalPriceHtml(originPrice, page)
        discountPriceTextView.text =
            AppUtil.buildPriceHtml(page, data.currentPrice!!.toFloat(), data.priceCNY!!.toFloat(), data.discount!!.toFloat(), !data.activitiesList.isNullOrEmpty())
        // Both prices go to updateVisibility, which decides whether the original-price text is
        // shown.
        UiHelper.updateVisibility(data.currentPrice!!.toFloat(), originPrice, originalPriceTextView)
        // Only the value 1 counts as purchased; any other value hides the flag.
        purchaseFlagImageView.visibility = if (data.isPurchased == 1) View.VISIBLE else View.GONE
    }
}
