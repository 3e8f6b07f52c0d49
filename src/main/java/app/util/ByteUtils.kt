package app.util

/** Password encoding for account requests (the signed password sent as X-WS-SignInfo). */
object ByteUtils {
    /**
     * The signed password needs the app's signing key, which this code does not hold: the call fails at
     * run time instead of sending an unsigned password.
     */
    fun encode(password: String): String =
        throw IllegalStateException("signing key not available: cannot sign the password")

    /** The signed account and password of a registration (X-WS-SignInfo); needs the same missing key. */
    fun signAccount(account: String, password: String): String =
        throw IllegalStateException("signing key not available: cannot sign the registration")

    /**
     * The app-key sign info and the signed code token (X-WS-SignInfo, X-WS-CodeToken) of a verification-code
     * request, from the code token and its MD5 hex; needs the same missing key.
     */
    fun signCodeRequest(tokenHex: String, token: ByteArray): Pair<String, String> =
        throw IllegalStateException("signing key not available: cannot sign the verification-code request")

    /** The app-key sign info (X-WS-SignInfo) of a verification-code check; needs the same missing key. */
    fun signAppKey(): String =
        throw IllegalStateException("signing key not available: cannot sign the verification-code check")
}
