/*
 * Holds one single-sign-on account entry whose display and account fields default to empty, zero
 * or false; toString prints only sourceAppId, userId and credentialId, leaving deviceToken and
 * other fields out.
 */
package app.entity

/**
 * SSO 登录条目。
 */
class NativeSsoEntry(
    val sourceAppId: String,
    val userId: String,
    val credentialId: String,
    val deviceToken: String?,
    val displayName: String = "",
    val avatarUrl: String = "",
    val accountType: Int = 0,
    val account: String = "",
    val countryCode: String = "",
    val sourcePackage: String = "",
    val allowLogin: Boolean = false
) {
    override fun toString(): String =
        "NativeSsoEntry(source=$sourceAppId, userId=$userId, credentialId=$credentialId)"
}
