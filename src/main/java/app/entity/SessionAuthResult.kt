/*
 * Carries the outcome of a session sign-in: status, user, collected errors, a fallback flag and
 * optional tokens; isSucceeded is true only for the Succeeded status.
 */
package app.entity

class SessionAuthResult(
    val status: AuthStatus,
    val userId: String = "",
    val errors: List<AuthError> = emptyList(),
    val fallback: Boolean = false,
    val sessionToken: String? = null,
    val refreshToken: String? = null,
) {
    val isSucceeded: Boolean
        get() = status == AuthStatus.Succeeded

    /**
     * Leaves out both tokens.
     */
    override fun toString(): String = buildString {
        append("SessionAuthResult(")
        append("status=").append(status)
        append(", userId=").append(userId)
        append(", errors=").append(errors)
        append(", fallback=").append(fallback)
        append(")")
    }
}
