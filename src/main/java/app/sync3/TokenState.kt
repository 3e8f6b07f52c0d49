package app.sync3

/**
 * State of the session token: [Available] with the token, or [Expired] with the session owner
 * that has to sign in again.
 */
sealed interface TokenState
