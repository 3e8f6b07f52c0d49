package app.entity

/**
 * Outcome of bringing up a signed-in session: [ReadyState] with the session's scope handle, or
 * [Failed] with the reason.
 */
sealed interface AuthState
