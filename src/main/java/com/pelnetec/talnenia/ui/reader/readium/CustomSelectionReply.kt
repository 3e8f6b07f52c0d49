/*
 * Carries one custom selection reply: its result kind, the generation and sequence it belongs to,
 * and an optional snapshot.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class CustomSelectionReply(
    val kind: TurnResult,
    val generation: Int,
    val sequence: Int,
    val snapshot: ReadiumCustomSelectionSnapshot?
) {
    /**
     * Prints under the name ReadiumCustomSelectionReply rather than this class's own name.
     */
    override fun toString(): String =
        "ReadiumCustomSelectionReply(kind=$kind, generation=$generation, sequence=$sequence, snapshot=$snapshot)"
}
