/*
 * Immutable record of seven request fields; data-class equality compares every field.
 */
package drm

data class FlightKey(
    val user: String,
    val epoch: Long,
    val resource: String,
    val kind: String,
    val artifact: String,
    val license: String?,
    val background: Boolean
)
