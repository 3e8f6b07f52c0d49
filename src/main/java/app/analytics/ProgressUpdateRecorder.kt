/*
 * Produces reading-progress callbacks chosen by kind. Kind 0 fills a metrics map with reader
 * state, turn delta, hard-line flag, duration and dispatch flag. Kind 1 updates a ReadingProgress
 * percentage and saves it through the session's sync repository.
 */
package app.analytics

import com.google.android.gms.internal.measurement.b4_2
import metrics.ReaderMetrics
import app.constants.UploadStatus
import progress.ReadingProgress
import storage.LocalSession

class ProgressUpdateRecorder private constructor(
    private val kind: Int,
    private val durationMs: Int,
    private val dispatched: Boolean,
    private val source: Any?,
    private val payload: Any?,
) : (Any?) -> Any? {

    constructor(state: () -> Any?, logger: ReaderMetrics, durationMs: Int, dispatched: Boolean) :
        this(0, durationMs, dispatched, state, logger)

    constructor(dispatched: Boolean, history: ReadingProgress, pending: Int?, durationMs: Int) :
        this(1, durationMs, dispatched, history, pending)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val state = source as () -> Any?
                val logger = payload as ReaderMetrics
                val record = p1 as MutableMap<String, Any?>
                // The state supplier is called on every invocation, so the recorded fields reflect
                // the state at that moment rather than at construction.
                val runtime = state.invoke() as PageTurnState
                ReaderMetrics.putReaderState(record, runtime)

                val bookSlideshow = runtime.shift
                record["n_delta"] = bookSlideshow.delta
                record["b_hard_line"] = bookSlideshow.hardLine

                val t = durationMs
                record["n_duration_ms"] = t
                val b = dispatched
                record["b_dispatched"] = b
                return Unit
            }
            else -> {
                val history = source as ReadingProgress
                val pending = payload as Int?
                val ownedOverlay = p1 as LocalSession

                val b = ownedOverlay.syncRepository
                var z = true
                // The percentage changes only when dispatched; otherwise the progress is saved
                // with whatever percent it already holds.
                if (dispatched) {
                    var x: Int
                    if (pending != null) {
                        x = b4_2.l(pending, 0, 100)
                        if (durationMs > 0) {
                            // A positive durationMs scales the pending value. The product is
                            // integer-divided by 100, so values 50 and 33 give 1650 / 100 = 16.
                            x = b4_2.l(b4_2.l(durationMs, 1, 100) * x / 100, 0, 100)
                        }
                    } else {
                        val prev = b.findProgress(history.key)
                        // With no pending value and no stored progress, the method returns false
                        // without saving anything.
                        if (prev == null) {
                            z = false
                            return z
                        }
                        x = prev.percent
                    }
                    history.percent = x
                }

                val value = UploadStatus.UNDONE.value
                // Every save that reaches this point marks the entry with the UNDONE upload status
                // and the current wall-clock time, and the method then returns true.
                b.saveProgress(history, 0L, value, System.currentTimeMillis())
                return z
            }
        }
    }
}
