/*
 * Holds a profile's name, account and optional avatar URL.
 */
package app.qrlogin

data class QrAccountProfile(
    val name: String,
    val account: String,
    val avatarUrl: String?,
)
