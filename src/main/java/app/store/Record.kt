/*
 * Ties a record id and identity to a purchase target and its product and resource id sets.
 */
package app.store

data class Record(
    val id: String,
    val identity: Identity,
    val target: PurchaseTarget,
    val productIds: Set<String>,
    val resourceIds: Set<String>,
)
