/*
 * Handles a click on a book detail screen in one of two ways chosen by kind. Kind 0 logs a
 * table-of-contents open and starts ContentsActivity with the book's toc. Any other kind is a
 * linked-product click: it logs the product id and then either closes the current screen or opens
 * a new BookDetailActivity for that product, depending on host.promotionEnabled.
 */
package app.store

import android.app.Activity
import android.content.Intent
import android.view.View
import app.analytics.DetailSection
import app.analytics.NavigationState
import app.analytics.SharedDispatchHolder
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.ContentsActivity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book

class BookActionClickListener(
    private val host: ProductActivityNavigator,
    private val book: Book,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only 0 selects the contents path; every other kind value, including negatives, falls
        // through to the linked-product branch.
        when (kind) {
            0 -> {
                val territory = book.toc
                SharedDispatchHolder.dispatchFactory.track(
                    host.trackingId,
                    DetailSection.TOC,
                    NavigationState.OPENED
                )
                val context = host.context
                val intent = Intent(context, ContentsActivity::class.java)
                // ContentsActivity receives the toc under the "BookContents" key.
                intent.putExtra("BookContents", territory)
                context.startActivity(intent)
            }
            else -> {
                val bookId = book.productId
                val context = host.context
                val bookIdText = bookId.toString()
                // When promotion is enabled, the click goes back instead of forward. If the host
                // context is not an Activity, finish is skipped, but the RETURNED event is still
                // tracked.
                if (host.promotionEnabled) {
                    SharedDispatchHolder.dispatchFactory.track(
                        host.trackingId,
                        DetailSection.LINKED_PRODUCT,
                        NavigationState.RETURNED,
                        bookIdText
                    )
                    (context as? Activity)?.finish()
                } else {
                    SharedDispatchHolder.dispatchFactory.track(
                        host.trackingId,
                        DetailSection.LINKED_PRODUCT,
                        NavigationState.NAVIGATED,
                        bookIdText
                    )
                    val intent = Intent(context, BookDetailActivity::class.java)
                    intent.putExtra("ProductId", bookId)
                    // Marks the new detail screen as one opened from a linked product.
                    intent.putExtra("extra_from_linked_product", true)
                    context.startActivity(intent)
                }
            }
        }
    }
}
