/*
 * Holds one authentication failure by source, reason and optional code, text and throwable;
 * isCancelled folds the three cancellation reasons into one test.
 */
package app.entity

class AuthError(
    val source: AuthErrorSource,
    val reason: AuthErrorReason,
    val code: Int? = null,
    val message: String = "",
    val detail: String = "",
    val cause: Throwable? = null,
) {
    val isCancelled: Boolean
        get() = reason == AuthErrorReason.UserCancelled
            || reason == AuthErrorReason.AppCancelled
            || reason == AuthErrorReason.SystemCancelled

    /**
     * Omits cause, so the throwable never shows in this text.
     */
    override fun toString(): String = buildString {
        append("AuthError(")
        append("source=").append(source)
        append(", reason=").append(reason)
        append(", code=").append(code)
        append(", message=").append(message)
        append(", detail=").append(detail)
        append(")")
    }
}
