package app.store

/**
 * buyingEdition is always set; ownedEdition may be null, and isPurchased defaults to false.
 */
data class StoreItem(
    val productId: Long,
    val title: String,
    val buyingEdition: ChineseVariant,
    val ownedEdition: ChineseVariant?,
    val isPurchased: Boolean = false,
)
