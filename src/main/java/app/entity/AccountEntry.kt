package app.entity

/** Where the SSO-side entry starts: third-party sign-in when it can be offered, else registration. */
enum class AccountEntry {
    ThirdPartyEntry,
    Register,
}
