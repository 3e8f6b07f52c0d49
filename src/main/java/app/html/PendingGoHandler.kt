/*
 * Carries out a pending go to a location and updates the loading flag around it. A
 * DoubleProgression is animated to directly by its value. The other three location kinds are first
 * turned into an offset by the conflict resolver. Every path then settles the tracker, calls
 * onComplete and clears isLoading.
 */
package app.html

import androidx.compose.foundation.gestures.Orientation
import g1.ComposeContext
import mz.ConflictResolver
import app.progress.ProgressionSource
import s3.Density
import androidx.compose.ui.unit.LayoutDirection

suspend fun handlePendingGo(
    location: ProgressionBase?,
    isLoading: ComposeContext,
    scrollTarget: ProgressionSource,
    animated: Boolean,
    scope: Orientation,
    position: LayoutDirection,
    progressionResolver: ConflictResolver,
    stateTracker: AnchorLocationTracker,
    onComplete: () -> Unit,
    density: Density
) {
    // A null location returns before isLoading is set, so the loading flag is left unchanged.
    if (location == null) return
    isLoading.value = true
    val offset = when (location) {
        is DoubleProgression -> {
            scrollTarget.animateTo(location.value, !animated, scope, position)
            stateTracker.settlePending(location, scope, position)
            onComplete()
            isLoading.value = false
            return
        }
        is CssSelector -> progressionResolver.resolve(
            cssSelector = location.value,
            orientation = scope
        )
        is TextAnchor -> progressionResolver.resolve(
            textAnchor = location.value,
            orientation = scope
        )
        is HtmlId -> progressionResolver.resolve(
            htmlId = location.value,
            orientation = scope
        )
    }
    // A null offset skips the scroll, but the pending state is still settled and loading still
    // ends.
    if (offset != null) {
        scrollTarget.scrollTo(density.toPixels(offset), !animated, scope)
    }
    stateTracker.settlePending(location, scope, position)
    onComplete()
    isLoading.value = false
}
