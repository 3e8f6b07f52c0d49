/*
 * Carries only the session id for one session.
 */
package sessions

data class SessionDetails(
    val sessionId: String,
)
