/*
 * Wraps one nullable sum; toString shows it labelled SUM, or null.
 */
package user.stats

data class StoreBookCount (
    val sum: Int?
) {

    override fun toString(): String {
        return """
            GetAllStoreBookCount [
              SUM: $sum
            ]
            """.trimIndent()
    }

}
