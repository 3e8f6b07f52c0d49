package app.util5

import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import io.PurchaseStatus

/** Helpers for package (bundle) products, whose books are the detail's sub-products. */
object PackageUtils {
    /** True when the package has books and the user has bought every one of them. */
    @JvmStatic
    fun isFullyOwned(entity: ProductDetailEntity): Boolean {
        val books = entity.subProductList
        return books.isNotEmpty() && books.all { it.purchased == PurchaseStatus.PURCHASED.value }
    }
}
