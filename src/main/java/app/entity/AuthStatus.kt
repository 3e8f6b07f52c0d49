package app.entity

/** How a sign-in attempt ended. */
enum class AuthStatus {
    Succeeded,
    Failed,
    Cancelled,
    Skipped,
}
