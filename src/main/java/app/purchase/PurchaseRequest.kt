package app.purchase

import app.tts4.SdkInitializer
import app.vault.UserScope
import com.pelnetec.talnenia.entity.store.ProductDetailEntity

/**
 * One purchase started from the trial reader: the signed-in [account] it is for, the product
 * information found for the book ([productInfo], null when none was looked up) and the [productId]
 * it buys. It stays valid while a product is known and the account is still the signed-in one.
 */
class PurchaseRequest(val account: UserScope, val productInfo: Any?, val productId: Long) {

    fun isValid(): Boolean = productId > 0L && account.isCurrent()

    /** Starts the purchase; throws CancellationException once the account has signed out. */
    fun begin() {
        account.ensureCurrent()
    }

    /** The store's detail of the product this request buys, or null when there is none. */
    suspend fun load(): ProductDetailEntity? = loadProduct(listOf(productId))

    /** The store's detail of the first of [productIds] (the product the order is made for). */
    suspend fun loadProduct(productIds: List<Long>): ProductDetailEntity? {
        val id = productIds.firstOrNull() ?: return null
        return SdkInitializer.core().api.getBookDetailInfo(id)
    }
}
