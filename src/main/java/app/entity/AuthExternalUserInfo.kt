/*
 * Holds an optional user id for kotlinx.serialization, null by default.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
data class AuthExternalUserInfo(
    val userId: String? = null,
)
