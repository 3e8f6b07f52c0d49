package app.account

/** The account data the login entry lookups read (the saved accounts and the entry choices). */
class AccountSource : AccountRepository()
