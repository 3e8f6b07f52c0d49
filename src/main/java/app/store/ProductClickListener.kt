/*
 * Click handler chosen by kind; only kind 0 is handled, and any other kind throws
 * IllegalArgumentException when a click arrives, not at construction.
 */
package app.store

import android.content.Intent
import android.view.View
import com.pelnetec.talnenia.entity.store.AccountedProductsEntity
import com.pelnetec.talnenia.ui.store.BookDetailActivity

/** Kind 0: a tap on a quoted book's cover opens that book's detail page. */
class ProductClickListener(private val kind: Int, private val item: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // The cast fails if item is null or not an AccountedProductsEntity.
                val product = item as AccountedProductsEntity
                val intent = Intent(view.context, BookDetailActivity::class.java)
                // Only the product id is passed, with no "extra_purchase_source" extra, unlike
                // BookDetailBinder.startBookDetail.
                intent.putExtra("ProductId", product.productId)
                view.context.startActivity(intent)
            }
            else -> throw IllegalArgumentException("ProductClickListener kind $kind")
        }
    }
}
