/*
 * Tracks reading progression for one indexed href, and holds a pending navigation target until the
 * layout reports that the target was reached. progressionSource must hold a source before any
 * progress can be read. When settlePending gets the pending location, it reads fine and total
 * progression from that source through updateProgression. Values inside 0..1 update progression
 * and the slider value and clear the pending target. Otherwise the target stays pending without
 * its continuation. A waiting continuation is resumed in both cases.
 */
package app.html

import androidx.compose.foundation.gestures.Orientation
import app.link.Href
import app.progress.ProgressionSource
import app.range.ProgressionRange
import app.runtime.ComposeStates
import app.runtime.MutableState
import app.state.ProgressionState
import app.text.Progression
import androidx.compose.ui.unit.LayoutDirection
import kotlin.coroutines.resume
import timber.log.Timber

internal class AnchorLocationTracker(
    val index: Int,
    val href: Href,
    initialLocation: ProgressionBase,
) : ProgressionState {

    var progression: ProgressionRange? = null

    /**
     * Starts pending at the initial location with no continuation, so the first matching
     * settlePending call computes progression.
     */
    private val pendingState = ComposeStates.mutableStateOf<PendingGo?>(
        PendingGo(location = initialLocation, continuation = null)
    )

    /**
     * Only a DoubleProgression start location seeds the slider with its value; every other kind of
     * location starts at 0.0.
     */
    var sliderProgressionValue: Progression? = Progression(
        when (initialLocation) {
            is DoubleProgression -> initialLocation.value
            else -> 0.0
        }
    )

    override val progressionSource: MutableState<ProgressionSource?> = ComposeStates.mutableStateOf(null)

    fun settlePending(
        location: ProgressionBase,
        orientation: Orientation,
        direction: LayoutDirection,
    ) {
        pendingState.value?.let { pending ->
            if (location == pending.location) {
                // Clean the state if the pending location actually succeeds in being resolved
                if (updateProgression(orientation, direction)) {
                    this.pendingState.value = null
                } else {
                    // Keeps the location pending so a later matching call can retry, but drops the
                    // continuation, since the captured one is resumed just below.
                    this.pendingState.value = pending.copy(continuation = null)
                }
                pending.continuation?.resume(Unit)
            }
        }
    }

    private fun updateProgression(
        orientation: Orientation,
        direction: LayoutDirection,
    ): Boolean {

        val progressionSource = this.progressionSource.value
        // Both progressions must be available and within 0..1 to be accepted
        return when {
            progressionSource == null -> false
            else -> {
                // Each value is rejected outside 0..1. For example, a fine value of 1.2 returns
                // false, and nothing is assigned even if the total value is valid.
                val newReadingProgression = progressionSource
                    .fineProgression(orientation, direction)
                    ?.toDouble()
                    ?.takeIf { it in 0.0..1.0 }
                    ?.let { Progression(value = it) }
                    ?: return false
                val totalProgression = progressionSource
                    .totalProgression(orientation, direction)
                    ?.toDouble()
                    ?.takeIf { it in 0.0..1.0 }
                    ?.let { Progression(value = it) }
                    ?: return false
                Timber.Forest.verbose("updateProgression $newReadingProgression $totalProgression")
                this.progression = ProgressionRange(
                    Progression(newReadingProgression.value),
                    Progression(totalProgression.value)
                )
                this.sliderProgressionValue = Progression(newReadingProgression.value)
                true
            }
        }
    }

}
