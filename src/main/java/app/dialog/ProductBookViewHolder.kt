/*
 * Binds one ProductDetailEntity row in a dialog book list. It loads the cover, shows the title and
 * renders a price as HTML through FormatUtils.formatPrice in the book's currency. The price is the
 * amount from the matching activitiesList entry when there is one, and book.price otherwise.
 */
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

    override fun bind(data: Any?) {
        // The cast throws if data is null or of another type, so the adapter must bind only
        // ProductDetailEntity items to this holder.
        val book = data as ProductDetailEntity

        CoverUtils.loadDefaultCover(coverImageView, book.cover)

        bookNameTextView.text = book.title
        val currency = book.currency



        val productId = book.productId
        val priceList = book.activitiesList

        // The price comes from the activity entry for this book id. If the list is
        // null, empty or has no match, book.price is formatted instead.
        if (priceList != null && priceList.isNotEmpty()) {
            // find returns the first entry whose productId equals the book's, so when ids are
            // duplicated only the first amount is shown.
            val product = priceList.find { it.productId == productId }
            if (product != null) {
                priceTextView.text = Html.fromHtml(FormatUtils.formatPrice(product.amount, currency))
            } else {
                priceTextView.text = Html.fromHtml(FormatUtils.formatPrice(book.price, currency))
            }
        } else {
            priceTextView.text = Html.fromHtml(FormatUtils.formatPrice(book.price, currency))
        }
    }
}
