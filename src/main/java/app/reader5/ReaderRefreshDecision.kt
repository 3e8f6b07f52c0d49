/*
 * Holds a pending-navigation state, plus an optional href to refresh and an optional delay.
 */
package app.reader5

internal data class ReaderRefreshDecision(
    val state: PendingNavigationState,
    val refreshHref: String? = null,
    val scheduleAfterMs: Long? = null,
) {
    override fun toString(): String =
        "Decision(state=$state, refreshHref=$refreshHref, scheduleAfterMs=$scheduleAfterMs)"
}
