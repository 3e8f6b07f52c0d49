/*
 * Holds an SSO result, its login generation and a Google-fallback flag.
 */
package app.account

import app.entity.SessionAuthResult

data class SsoLoginOutcome(
    val result: SessionAuthResult?,
    val generation: Long,
    val googleFallback: Boolean,
)
