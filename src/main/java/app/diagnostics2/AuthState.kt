/*
 * Value compared by equality to detect login or account changes.
 */
package app.diagnostics2

data class AuthState(val loggedIn: Boolean, val accountId: String)
