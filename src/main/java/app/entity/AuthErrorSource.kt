package app.entity

/** The layer an [AuthError] came from. */
enum class AuthErrorSource {
    Operation,
    Configuration,
    KeyStore,
    Database,
    Server,
    SsoStorage,
    SsoTransport,
}
