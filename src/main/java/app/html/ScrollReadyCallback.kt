/*
 * Runs once a WebView is ready to scroll. It wraps the progress view in a ProgressionSource,
 * publishes it on the tracker, logs readiness and then applies any pending go. A pending
 * DoubleProgression, or the tracker's current progress when nothing is pending, is animated to,
 * and loading is then finished. HtmlId, CssSelector and TextAnchor targets get no scroll here. In
 * every case a ScrollListener is attached last.
 */
package app.html

import android.webkit.WebView
import com.google.android.gms.internal.play_billing.g0_2
import androidx.compose.foundation.gestures.Orientation
import g1.ComposeContext
import app.progress.ProgressView
import app.progress.ProgressionSource
import androidx.compose.ui.unit.LayoutDirection
import timber.log.Timber

class ScrollReadyCallback(
    private val scope: Orientation,
    private val isLoading: ComposeContext,
    private val onComplete: () -> Unit,
    private val scrollTarget: ProgressView,
    private val position: LayoutDirection,
    private val state: AnchorLocationTracker,
    private val animated: Boolean
) : (WebView) -> Unit {

    override fun invoke(webView: WebView) {
        val progressionSource = ProgressionSource(scrollTarget)
        state.progressionSource.value = progressionSource
        Timber.Forest.a(g0_2.g(state.index, "resource ", " ready to scroll"))
        // Only the location of the pending go is used here; its continuation is not touched.
        val pendingGo = state.pendingState.value as PendingGo?

        when (val location = pendingGo?.location) {
            is HtmlId, is CssSelector, is TextAnchor -> {
            }

            is DoubleProgression -> {
                progressionSource.animateTo(location.value, !animated, scope, position)
                state.settlePending(location, scope, position)
                onComplete()
                isLoading.value = false
            }
            // Unlike the DoubleProgression branch, this one calls updateProgression instead of
            // settlePending, because there is no pending location to settle.
            null -> {
                // With nothing pending, currentProgress must already be set, or the !! throws
                // before the listener is attached.
                val progress = state.currentProgress!!
                progressionSource.animateTo(progress.value, !animated, scope, position)
                state.updateProgression(scope, position)
                onComplete()
                isLoading.value = false
            }
        }
        // The listener is attached after the branch has run, whichever branch was taken.
        scrollTarget.setOnScrollChangeListener(
            ScrollListener(state, scope, position, onComplete)
        )
    }
}
