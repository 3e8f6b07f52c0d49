/*
 * Holds a pending href and its start time, defaulting to null and zero.
 */
package app.reader5

data class PendingNavigationState(
    val pendingHref: String? = null,
    val pendingSinceMs: Long = 0L,
) {
    override fun toString(): String = "State(pendingHref=$pendingHref, pendingSinceMs=$pendingSinceMs)"
}
