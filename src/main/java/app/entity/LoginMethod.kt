package app.entity

/**
 * How an account signed in, as stored in the login history (last_login_method and
 * fallback_login_method hold [value]).
 */
enum class LoginMethod(val value: String) {
    Mobile("mobile"),
    Email("email"),
    Google("google"),
    Apple("apple"),
    Sso("sso"),
    Unknown("unknown");

    /** A method the user can pick again on the login screen: SSO and Unknown are not. */
    val isOrdinary: Boolean
        get() = this != Sso && this != Unknown
}
