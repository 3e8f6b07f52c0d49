package app.entity

/**
 * The outcome of asking an SSO source app to sign: the signature ([key]) or the error that stopped it.
 */
class ProtectedBookAction(
    val key: String? = null,
    val authError: AuthError? = null,
)
