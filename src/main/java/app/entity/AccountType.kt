package app.entity

/**
 * The kind of account a login history row holds (the account_type column holds [value]).
 */
enum class AccountType(val value: Int) {
    Mobile(1),
    Email(2),
    None(0),
    Unknown(-1);

    companion object {
        /** Any stored value that matches no type is Unknown. */
        @JvmStatic
        fun fromValue(value: Int): AccountType = entries.firstOrNull { it.value == value } ?: Unknown
    }
}
