/*
 * Immutable record of a chapter index, dispatch outcome, player state and three boolean flags,
 * compared by value.
 */
package app.analytics

import app.player.PlayerState
import tts.DispatchOutcome

internal data class ChapterHandoffSnapshot(
    val chapterIndex: Int,
    val decision: DispatchOutcome,
    val state: PlayerState,
    val isPauseRequested: Boolean,
    val hasHost: Boolean,
    val hasManualPreparation: Boolean,
)
