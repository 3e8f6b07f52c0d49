package app.entity

/**
 * An account signed in through SSO on this device (another app of the maker shares it), shown as
 * a card on the login entry screen. The fields are those a sign-in record carries
 * (see [LoginHistoryEntity]).
 */
data class SsoAccountEntity(
    val userId: String,
    val accountType: Int,
    val account: String,
    val displayName: String,
    val countryCode: String,
    val providerName: String?,
)
