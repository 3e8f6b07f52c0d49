package app.entity

/** Where a password-side login starts: the saved accounts, or the password form when none is saved. */
enum class LoginStep {
    AccountList,
    PasswordLogin,
}
