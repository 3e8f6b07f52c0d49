/*
 * Turns an ErrorCode into an exception carrying its numeric code and message, with no cause; the
 * companion holds two shared instances for the not-logged-in and expired-token codes.
 */
package app.error

class ApiException2(errorInfo: ErrorCode) : Exception(errorInfo.message, null) {

    val code: Int = errorInfo.code

    /**
     * Always null, whatever the superclass was given.
     */
    override val cause: Throwable?
        get() = null

    override val message: String = errorInfo.message

    companion object {
        val notLoginError = ApiException2(ErrorCode.USER_NOT_LOGIN)
        val tokenExpiredError = ApiException2(ErrorCode.TOKEN_IS_EXPIRE)

        init {
            // These instances are built once but not kept.
            ApiException2(ErrorCode.IAP_INVALID_ORDER)
            ApiException2(ErrorCode.IAP_MISSING_APPLE_TRANSACTION_ID)
            ApiException2(ErrorCode.IAP_INVALID_IN_APP_PURCHASE_ID)
            ApiException2(ErrorCode.UserNotExists)
            ApiException2(ErrorCode.PasswordNotMatch)
        }
    }
}
