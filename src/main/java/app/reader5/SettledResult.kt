/*
 * Records an outcome with its wait in milliseconds and an optional failed-image count.
 */
package app.reader5

data class SettledResult(val outcome: String, val waitMs: Long, val failedImages: Int?) {
    override fun toString(): String = "Settled(outcome=$outcome, waitMs=$waitMs, failedImages=$failedImages)"
}
