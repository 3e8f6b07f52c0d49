package app.attempt

import app.token.AttemptToken

/**
 * One PayPal payment attempt: its [token] (the key of the manager's StateRecord while it runs), its [id]
 * (used in logs) and [stillValid], which tells whether its screen can still take the result.
 */
class PaymentAttempt(
    val token: AttemptToken,
    val id: String,
    val stillValid: () -> Any?
)
