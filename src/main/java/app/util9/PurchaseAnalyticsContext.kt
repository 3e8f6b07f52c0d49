/*
 * Three immutable purchase values, compared and hashed together.
 */
package app.util9

internal data class PurchaseAnalyticsContext(
    val productId: Long,
    val resourceId: String,
    val purchaseSource: String,
)
