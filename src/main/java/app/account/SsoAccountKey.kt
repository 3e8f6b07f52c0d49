package app.account

/**
 * Identifies an SSO account offered on the login entry screen: the peer app that offers it, the
 * account name, and the user and refresh token it signs in with. The entry screen keeps the keys of
 * accounts it hides (already used or removed); a field that is null was not known for that entry.
 */
data class SsoAccountKey(
    val sourcePackage: String?,
    val account: String?,
    val userId: String?,
    val refreshToken: String?,
)
