/*
 * Pairs an amount kept as text with its CountUnit.
 */
package entity.store.serializers

data class ProductWordCount(val amount: String, val unit: CountUnit)
