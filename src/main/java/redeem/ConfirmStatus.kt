package redeem

/** Where the redeem page's code check stands; the page starts (and stays, until a check reports) at IDLE. */
enum class ConfirmStatus {
    IDLE,
}
