package app.contact

import app.error.ErrorCode

/** Maps server answers of the auth center to the app's errors. */
object ErrorMapper {
    /**
     * Server codes that mean the sign-in is gone and must be renewed (token expired, not signed in,
     * invalid token); callers report them as 401.
     */
    @JvmField
    val unauthorizedCodes: Set<Int> = setOf(ErrorCode.TOKEN_IS_EXPIRE.code, ErrorCode.USER_NOT_LOGIN.code, ErrorCode.Invalid_token.code)
}
