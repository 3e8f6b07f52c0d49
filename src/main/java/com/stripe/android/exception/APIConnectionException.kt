/*
 * Wraps an IOException raised during an API request in a StripeException. The message names the
 * request URL when one is given, and the original exception is kept as the cause.
 */
package com.stripe.android.exception

import java.io.IOException

class APIConnectionException : StripeException {
    constructor(
        message: String? = null,
        cause: Throwable? = null
    ) : super(message = message, cause = cause)

    companion object {
        internal fun create(
            e: IOException,
            url: String? = null
        ): APIConnectionException {
            // A null or blank url gives "Stripe". A url of "u" gives "Stripe (u)".
            val msg = listOfNotNull("Stripe", url.takeIf { !it.isNullOrBlank() }?.let { "($it)" })
                .joinToString(" ")
            return APIConnectionException(
                message = "IOException during API request to $msg: ${e.message}." +
                    " Please check your internet connection and try again." +
                    " If this problem persists, you should check Stripe's service" +
                    " status at https://twitter.com/stripestatus," +
                    " or let us know at support@stripe.com.",
                cause = e
            )
        }
    }
}
