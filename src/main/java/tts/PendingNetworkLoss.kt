/*
 * Ties a boundary to a session; cancelled is volatile so writes are visible across threads.
 */
package tts

internal data class PendingNetworkLoss(
	val sessionId: Int,
	val boundary: Boundary,
) {
	@Volatile
	var cancelled: Boolean = false
}
