package app.entity

/** What a keystore key is used for; only SSO keys are supported, anything else is Unknown. */
enum class KeyPurpose {
    Sso,
    Unknown,
}
