package entity.store.serializers

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 关联购买确认上下文：保存用户 ID、商品 ID 集合、是否为套装，以及已确认的关联商品。
 */
@Serializable
@SerialName("com.pelnetec.talnenia.entity.store.LinkedPurchaseConfirmationContext")
data class LinkedPurchaseConfirmationContext(
    val userId: String,
    val productIds: List<Long>,
    val isBundle: Boolean,
    val confirmedProducts: List<LinkedPurchasedProductEntity> = emptyList()
) {
    /**
     * 仅当用户与商品 ID 集合一致、products 非空，且 products 的商品坐标集合与 confirmedProducts 相同时返回 true。
     */
    fun matchesConfirmation(
        currentUserId: String,
        currentProductIds: List<Long>,
        products: List<LinkedPurchasedProductEntity>
    ): Boolean {
        // An empty products list never matches, even when confirmedProducts is still the empty
        // default. Keys are compared as sets, so order and repeated entries do not matter.
        return matchesUserAndProducts(currentUserId, currentProductIds) &&
            products.isNotEmpty() &&
            products.productKeys() == confirmedProducts.productKeys()
    }

    /**
     * 仅校验用户 ID（非空且相同）与商品 ID 集合是否一致，不比较 confirmedProducts。
     */
    fun matchesUserAndProducts(currentUserId: String, currentProductIds: List<Long>): Boolean {
        // An empty stored userId never matches, even an empty currentUserId. IDs compare as sets,
        // so [1, 2, 1] equals [2, 1].
        return userId.isNotEmpty() &&
            userId == currentUserId &&
            productIds.toSet() == currentProductIds.toSet()
    }

    /**
     * 返回以去重后的 products 作为 confirmedProducts 的副本；商品坐标相同的项只保留第一个。
     */
    fun withDistinctProducts(products: List<LinkedPurchasedProductEntity>): LinkedPurchaseConfirmationContext {
        // Uses the same four-part key as productKeys. add returns false for a repeat, so filter
        // keeps only the first occurrence, in original order.
        val seen = HashSet<List<String>>()
        return copy(
            confirmedProducts = products.filter { product ->
                seen.add(
                    listOf(
                        product.productId.toString(),
                        product.linkedProductId.toString(),
                        product.language,
                        product.linkedLanguage
                    )
                )
            }
        )
    }

    /** Same as [matchesUserAndProducts]: the context still belongs to this user and these products. */
    fun isValidFor(currentUserId: String, currentProductIds: List<Long>): Boolean =
        matchesUserAndProducts(currentUserId, currentProductIds)

    /** Same as [matchesConfirmation]: the quoted linked products are the ones the user confirmed. */
    fun matchesQuote(
        currentUserId: String,
        currentProductIds: List<Long>,
        products: List<LinkedPurchasedProductEntity>
    ): Boolean = matchesConfirmation(currentUserId, currentProductIds, products)

    // 商品坐标：商品 ID、关联商品 ID、语言与关联语言
    private fun List<LinkedPurchasedProductEntity>.productKeys(): Set<List<String>> = productKeySet(this)

    companion object {
        /** The set of product coordinates of [products]; order and repeats do not matter. */
        @JvmStatic
        fun productKeySet(products: List<LinkedPurchasedProductEntity>): Set<List<String>> {
            return products.map {
                listOf(
                    it.productId.toString(),
                    it.linkedProductId.toString(),
                    it.language,
                    it.linkedLanguage
                )
            }.toSet()
        }

        /** A copy of [context] whose confirmed products are [products] (repeats dropped). */
        @JvmStatic
        fun withConfirmedProducts(
            context: LinkedPurchaseConfirmationContext,
            products: List<LinkedPurchasedProductEntity>
        ): LinkedPurchaseConfirmationContext = context.withDistinctProducts(products)
    }
}
