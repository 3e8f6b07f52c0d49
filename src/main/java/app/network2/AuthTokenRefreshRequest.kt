/*
 * Serializable payload holding a refresh token plus client, app and instance identifiers.
 */
package app.network2

@kotlinx.serialization.Serializable
data class AuthTokenRefreshRequest(
    val refreshToken: String,
    val clientId: String,
    val appId: String,
    val instanceId: String,
)
