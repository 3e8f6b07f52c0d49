package app.store

/**
 * A pending web purchase, kept in PendingWebPurchaseStore under its id until the purchase is
 * verified: the owner it was started for, the product or order it targets, and the product and
 * resource ids it should grant.
 */
data class GrantRecord(
    val id: String,
    val owner: Identity,
    val kind: PurchaseTarget,
    val productIds: Set<Number>,
    val resourceIds: Set<String>
)
