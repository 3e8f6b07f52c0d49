package app.util9

/**
 * The purchase sources the store's analytics know.
 */
object PurchaseSources {
    /**
     * Matching ignores case and surrounding spaces. Null, blank or unknown values fall back to
     * "product_detail" (the same rule as BookPaths.buildProductParams).
     */
    fun normalize(value: String?): String {
        val normalized = value?.trim().orEmpty().lowercase()
        return when (normalized) {
            "product_detail", "cart", "trial", "favorite" -> normalized
            else -> "product_detail"
        }
    }
}
