package widget

/**
 * Told the new state of a SlideSwitch each time it is switched.
 */
fun interface ToggleListener {
    fun saveNotificationStatus(status: Boolean)
}
