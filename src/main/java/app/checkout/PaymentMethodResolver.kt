package app.checkout

import com.pelnetec.talnenia.entity.store.PaymentAmountEntity

/**
 * The product and resource ids a checkout pays for: those of the quote's accounted products plus
 * the extra ids given, in order, without duplicates.
 */
object PaymentMethodResolver {

    class MethodSets(val primary: Set<Long>, val secondary: Set<String>)

    fun resolve(amount: PaymentAmountEntity, productIds: List<Long>, resourceIds: List<String>): MethodSets {
        val accounted = amount.accountedProducts.orEmpty()
        return MethodSets(
            (accounted.map { it.productId } + productIds).toSet(),
            (accounted.map { it.resourceId } + resourceIds).toSet()
        )
    }
}
