package state

/**
 * The status column of a stored notification message. Only [Valid] messages (status 1, what the
 * server sends for a live message and the stored lists select) are counted, shown and marked read.
 */
enum class NotificationStatus(val value: Int) {
    Valid(1),
}
