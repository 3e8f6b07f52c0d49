/*
 * Serializable pair of a string and its expiredIn long value.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
data class CachedString(
    val expiredIn: Long,
    val string: String,
) {
    companion object
}
