/*
 * Immutable value pairing a resource id with an integer mode and a last update time.
 */
package app.library

data class BookChineseMode(
    val resourceId: String,
    val mode: Int,
    val lastUpdateTime: Long
) {
    override fun toString(): String {
        return ("""
            |BookChineseMode [
  |  resourceId: ${this.resourceId}
  |  mode: ${this.mode}
  |  lastUpdateTime: ${this.lastUpdateTime}
  |]
  """).trimMargin()
    }
}
