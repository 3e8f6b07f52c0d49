package auth

/** Answers whether the account a download session was opened for is still the signed-in one. */
fun interface AccountCheck {
    operator fun invoke(): Boolean
}
