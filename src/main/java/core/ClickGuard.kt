package core

/**
 * Drops repeated taps: [isFastClick] is true when the previous accepted tap was less than
 * [MIN_INTERVAL_MS] ago (the store search's search button and history entries).
 */
object ClickGuard {
    private const val MIN_INTERVAL_MS = 1000L

    private var lastClickTime = 0L

    /** True for a tap that follows the last accepted one too soon; otherwise records this tap. */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }
}
