/*
 * Wraps a press in a release and emits it, or emits the press unchanged, on an interaction source.
 */
package app.callbacks2

import androidx.compose.foundation.interaction.MutableInteractionSource as StateCollector
import androidx.compose.foundation.interaction.PressInteraction.Press as PageLoadState
import androidx.compose.foundation.interaction.PressInteraction.Release as PageLoadReady

internal suspend fun StateCollector.emitReady(value: PageLoadState) {
    emit(PageLoadReady(value))
}

internal suspend fun StateCollector.emitState(value: PageLoadState) {
    emit(value)
}
