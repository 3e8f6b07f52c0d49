package app.entity

/**
 * Stored record of a past sign-in. isLastLogin is kept as an Int flag rather than a Boolean.
 */
data class LoginHistoryEntity(
    val userId: String,
    val accountType: Int,
    val account: String,
    val displayName: String,
    val countryCode: String,
    val avatarPath: String,
    val lastLoginTime: Long,
    val isLastLogin: Int,
    val lastLoginMethod: String,
    val fallbackLoginMethod: String,
    val lastActiveTime: Long,
    val avatarUrl: String = "",
) {
    /**
     * Convenience form that always sets isLastLogin to 0 and leaves avatarUrl empty.
     */
    constructor(
        userId: String,
        accountType: Int,
        account: String,
        displayName: String,
        countryCode: String,
        avatarPath: String,
        lastLoginTime: Long,
        lastLoginMethod: String,
        fallbackLoginMethod: String = "",
        lastActiveTime: Long,
    ) : this(
        userId = userId,
        accountType = accountType,
        account = account,
        displayName = displayName,
        countryCode = countryCode,
        avatarPath = avatarPath,
        lastLoginTime = lastLoginTime,
        isLastLogin = 0,
        lastLoginMethod = lastLoginMethod,
        fallbackLoginMethod = fallbackLoginMethod,
        lastActiveTime = lastActiveTime,
    )

    fun toAccountType(): AccountType = AccountType.fromValue(accountType)

    // Unrecognised or non-ordinary methods resolve to Unknown.
    fun toLoginMethod(): LoginMethod {
        // Matches on the stored lastLoginMethod string, then on fallbackLoginMethod when the last
        // method is not an ordinary one. Unknown is skipped here because it is already the
        // fallback result.
        val method = LoginMethod.entries.firstOrNull {
            it.isOrdinary && it.value == lastLoginMethod
        } ?: LoginMethod.entries.firstOrNull {
            it != LoginMethod.Unknown && it.value == fallbackLoginMethod
        } ?: LoginMethod.Unknown
        // A matched method that is not ordinary is also reported as Unknown.
        return method.takeIf { it.isOrdinary } ?: LoginMethod.Unknown
    }
}
