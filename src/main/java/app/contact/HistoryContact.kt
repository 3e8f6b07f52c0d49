package app.contact

/**
 * The contact a login-history row shows: its AccountType value, the account (email, or the phone
 * number without its country code) and the country code ("" when none).
 */
data class HistoryContact(
    val accountType: Int,
    val account: String,
    val countryCode: String,
)
