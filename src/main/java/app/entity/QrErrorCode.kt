package app.entity

/** Why a QR-code login failed; the QR login screen picks its message from it. */
enum class QrErrorCode {
    INVALID_CODE,
    EXPIRED,
    CONFLICT,
    AUTH_REQUIRED,
    ACCOUNT_UNAVAILABLE,
    CLIENT_DISABLED,
    RATE_LIMITED,
    NETWORK_UNKNOWN,
    UNKNOWN,
}
