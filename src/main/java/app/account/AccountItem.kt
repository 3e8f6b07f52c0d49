package app.account

/**
 * One card on the login entry screen: a remembered history account ([HistoryCard]) or an SSO
 * account ([SsoCard]).
 */
sealed class AccountItem {
    /** Whether this card is the account used for the last login. */
    abstract val isLastLogin: Boolean
    abstract val displayName: String
    abstract val displayDetail: String
    abstract val provider: String?
    abstract val userId: String?
    abstract val subtitle: String
    abstract val email: String?
    /** The avatar image URL; empty when the card has none (the initials show instead). */
    open val avatarUrl: String get() = ""
}
