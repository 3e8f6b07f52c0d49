/*
 * Describes a store product with the Chinese edition being bought and, when known, the edition
 * already owned.
 */
package app.store

import entity.store.serializers.ChapterUtils
import entity.store.serializers.LinkedPurchasedProductEntity

data class StoreItem(
    val productId: Long,
    val title: String,
    val buyingEdition: ChineseVariant,
    val ownedEdition: ChineseVariant?,
    val isPurchased: Boolean = false,
) {
    companion object {
        /** The conflict row of a quoted linked product: its edition and the linked edition. */
        @JvmStatic
        fun fromLinked(product: LinkedPurchasedProductEntity): StoreItem =
            StoreItem(product.productId, product.title, editionOf(product.language), editionOf(product.linkedLanguage))

        /**
         * Maps the parsed language to the local variant; any result other than simplified or
         * traditional Chinese becomes OTHER.
         */
        private fun editionOf(language: String): ChineseVariant = when (ChapterUtils.parseLanguage(language)) {
            entity.store.serializers.ChineseVariant.SIMPLIFIED_CHINESE -> ChineseVariant.SIMPLIFIED
            entity.store.serializers.ChineseVariant.TRADITIONAL_CHINESE -> ChineseVariant.TRADITIONAL
            else -> ChineseVariant.OTHER
        }
    }
}
