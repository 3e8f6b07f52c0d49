package monitor

/** Why downloads were stopped: by the user, because the service ended, or by a logout. */
enum class StopReason(val wire: String) {
    USER("user"),
    TERMINATE("terminate"),
    LOGOUT("logout"),
}
