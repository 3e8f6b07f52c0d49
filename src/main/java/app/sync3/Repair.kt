/*
 * Pairs a position index with the RejectionReason recorded for it.
 */
package app.sync3

internal data class Repair(
    val index: Int,
    val reason: RejectionReason
)
