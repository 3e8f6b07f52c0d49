package app.callbacks2

import app.flow.PageLoadReady
import app.flow.PageLoadState
import app.flow.StateCollector

/**
 * Emits the state wrapped in a ready event, not bare.
 */
internal suspend fun StateCollector.emitReady(value: PageLoadState) {
    emit(PageLoadReady(value))
}

internal suspend fun StateCollector.emitState(value: PageLoadState) {
    emit(value)
}
