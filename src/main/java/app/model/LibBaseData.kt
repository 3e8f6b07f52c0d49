package app.model

/**
 * Request values picked by [kind]. Kind 14 (reset password): [first] is the signed new password,
 * [second] the verification-code token; [third] is unused.
 */
class LibBaseData(
    @JvmField val first: String,
    @JvmField val second: String,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
)
