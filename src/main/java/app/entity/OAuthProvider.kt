package app.entity

/** Third-party sign-in providers the login and register screens can offer. */
enum class OAuthProvider {
    Google,
    Unknown,
}
