package app.dialog

import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.util9.CoverUtils
import app.util9.FormatUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import ui.base.BaseViewHolder

class ProductBookViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_dialog_activity_book_list_layout) {
    internal val coverImageView: ImageView = itemView.findViewById(R.id.dialog_activity_cover_ImageView)

    internal val bookNameTextView: TextView = itemView.findViewById(R.id.dialog_activity_book_name_TextView)

    internal val priceTextView: TextView = itemView.findViewById(R.id.dialog_activity_price_TextView)

    internal  val deleteTextView: TextView = itemView.findViewById(R.id.dialog_activity_delete_TextView)

    /**
     * data must be a ProductDetailEntity. Any other value, including null, throws here.
     */
    override fun bind(data: Any?) {
        val book = data as ProductDetailEntity

        CoverUtils.loadDefaultCover(coverImageView, book.series)

        bookNameTextView.text = book.publisher
        val currency = book.language



        val productId = book.id
        val priceList = book.genres

        // The price comes from the genres entry whose width equals the book id. If the list is
        // null, empty or has no match, book.cover is formatted instead.
        if (priceList != null && priceList.isNotEmpty()) {
            val product = priceList.find { it.width == productId }
            if (product != null) {
                // The formatted price is parsed as HTML, so any markup in it is rendered rather
                // than shown as text.
                priceTextView.text = Html.fromHtml(FormatUtils.formatPrice(product.scale, currency))
            } else {
                priceTextView.text = Html.fromHtml(FormatUtils.formatPrice(book.cover, currency))
            }
        } else {
            priceTextView.text = Html.fromHtml(FormatUtils.formatPrice(book.cover, currency))
        }
    }
}
