package app.store

/**
 * buyingEdition is always set; ownedEdition may be null, and isPurchased defaults to false.
 */
data class Item(
    val productId: Long,
    val title: String,
    val buyingEdition: ChineseVariant,
    val ownedEdition: ChineseVariant?,
    val isPurchased: Boolean = false,
)
