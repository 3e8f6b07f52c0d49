/*
 * Computes bounded zoom and pan states for content in a fixed viewport, and runs a timed readiness
 * wait that reports its outcome. applyViewport, panBy and zoomAround all end in clampState, which
 * bounds scale through clampScale and derives per-axis pan limits from how far the scaled content
 * overflows the viewport.
 */
package app.reader5

import app.ui.StateMachineLambda
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.ui.reader.readium.TimedFetchCoroutine
import com.pelnetec.talnenia.ui.reader.readium.UptimeMillisSource
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.max

object ViewportTransform {
    fun applyViewport(state: ViewportState, viewport: FixedSize, baseContent: FixedSize, limit: Double): ViewportState =
        clampState(state, viewport, baseContent, limit)

    fun clampState(
        state: ViewportState,
        viewport: FixedSize,
        content: FixedSize,
        limit: Double,
    ): ViewportState {
        if (!viewport.isValid || !content.isValid) return state
        val scale = clampScale(state.scale, limit)
        // The pan limit is half the scaled overflow, or zero when the content fits: content width
        // 400 at scale 2 in a 600 viewport gives (800 - 600) / 2 = 100.
        val maxX = max(0.0, (content.width * scale - viewport.width) / 2.0)
        val maxY = max(0.0, (content.height * scale - viewport.height) / 2.0)
        return state.copy(
            scale = scale,
            panX = b4_2.j(state.panX, -maxX, maxX),
            panY = b4_2.j(state.panY, -maxY, maxY),
        )
    }

    // A non-finite limit falls back to the maximum zoom of 3.
    fun clampScale(value: Double, limit: Double): Double {
        // NaN also fails this comparison, so it takes the same fallback branch as the infinities.
        val bounded = if (abs(limit) <= Double.MAX_VALUE) {
            b4_2.j(limit, 1.0, 3.0)
        } else {
            3.0
        }
        return b4_2.j(value, 1.0, bounded)
    }

    /**
     * The deltas are added to the raw pan, and the sum then goes through clampState.
     */
    fun panBy(
        state: ViewportState,
        deltaX: Double,
        deltaY: Double,
        viewport: FixedSize,
        baseContent: FixedSize,
        limit: Double,
    ): ViewportState = clampState(
        state.copy(
            scale = clampScale(state.scale, limit),
            panX = state.panX + deltaX,
            panY = state.panY + deltaY,
        ),
        viewport,
        baseContent,
        limit,
    )

    /**
     * Keeps the content point under the focal point fixed while scaling: focal x 300 in a 400
     * viewport centres to 100; with panX 20 at scale 2 the content point is 40, so at scale 3 panX
     * becomes 100 - 120 = -20.
     */
    fun zoomAround(
        state: ViewportState,
        scale: Double,
        focal: FixedPoint,
        viewport: FixedSize,
        baseContent: FixedSize,
        limit: Double,
    ): ViewportState {
        if (!viewport.isValid || !baseContent.isValid) return state
        val oldScale = clampScale(state.scale, 3.0)
        val newScale = clampScale(scale, limit)
        val centeredFocalX = focal.x - viewport.width / 2.0
        val centeredFocalY = focal.y - viewport.height / 2.0
        val contentX = (centeredFocalX - state.panX) / oldScale
        val contentY = (centeredFocalY - state.panY) / oldScale
        return clampState(
            ViewportState(
                scale = newScale,
                panX = centeredFocalX - contentX * newScale,
                panY = centeredFocalY - contentY * newScale,
            ),
            viewport,
            baseContent,
            limit,
        )
    }

    // Reports status and elapsed time to onSettled whether the wait completes, times out, fails or is cancelled.
    suspend fun awaitWithTimeout(
        uptimeMillis: UptimeMillisSource,
        client: TimedFetchCoroutine,
        onReady: StateMachineLambda,
        onCleanup: () -> Unit,
        onSettled: (SettledResult) -> Unit,
    ) {
        // startedAt is taken before the try, so the finally block can measure elapsed time on
        // every path.
        val startedAt = uptimeMillis().toLong()
        var durationMs: Long? = null
        var status = "error"
        var result: Int? = null
        try {
            val ready = client()
            durationMs = uptimeMillis().toLong() - startedAt
            status = if (ready) "ready" else "timeout"
            // onCleanup runs after every returned wait, ready or not, and before onReady; result
            // stays null unless the wait was ready.
            onCleanup()
            if (ready) result = onReady()
        } catch (error: CancellationException) {
            // Only cancellation during client() is reported as cancelled; later cancellation keeps
            // ready or timeout, and the exception is always rethrown.
            if (durationMs == null) status = "cancelled"
            throw error
        } finally {
            onSettled(SettledResult(status, durationMs ?: uptimeMillis().toLong() - startedAt, result))
        }
    }
}
