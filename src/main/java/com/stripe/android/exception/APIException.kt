/*
 * Represents an API error carrying the StripeError, the request id and the HTTP status code.
 * Unless a message is passed, it takes the StripeError's message.
 */
package com.stripe.android.exception

import com.stripe.android.StripeError

class APIException(
    stripeError: StripeError? = null,
    requestId: String? = null,
    statusCode: Int = 0,
    message: String? = stripeError?.message,
    cause: Throwable? = null
) : StripeException(
    stripeError = stripeError,
    requestId = requestId,
    statusCode = statusCode,
    message = message,
    cause = cause
) {
    /**
     * Wraps any exception, leaving the error and request id null and the status code at 0.
     */
    constructor(exception: Exception) : this(
        message = exception.message,
        cause = exception
    )

    companion object {
        // Copies a CardException's error, request id, status and message, and keeps the original
        // as the cause.
        internal fun create(e: CardException) = APIException(
            stripeError = e.stripeError,
            requestId = e.requestId,
            statusCode = e.statusCode,
            message = e.message,
            cause = e
        )
    }
}
