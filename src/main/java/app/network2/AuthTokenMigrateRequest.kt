/*
 * Serializable payload pairing legacy tokens with app, client and device details; only
 * legacyRefreshToken has a default.
 */
package app.network2

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokenMigrateRequest(
    val legacyAccessToken: String,
    val legacyRefreshToken: String = "",
    val appId: String,
    val clientId: String,
    val deviceInfo: AuthDeviceInfo,
)
