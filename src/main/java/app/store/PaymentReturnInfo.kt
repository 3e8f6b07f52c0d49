package app.store

import app.token.AttemptToken

/**
 * A browser-switch return claimed for the attempt with [token]: the pending [request] it answers.
 */
class PaymentReturnInfo(val token: AttemptToken,
                        val request: BrowserSwitchRequest)
