/*
 * Bundles three callbacks chosen by kind: 0 builds a drawing call from the captured callback, flag
 * and value, 1 writes a checksum flag and elapsed milliseconds into an event map, and others test
 * whether a migration book is eligible at time value.
 */
package app.callbacks

import app.analytics.DownloadEventTracker
import migration.BookDrmState
import app.drm.migration.DownloadRetryPolicy
import app.drm.migration.DrmV1MigrationState
import app.drm.migration.MigrationBook

class MultiFunction1(
    @JvmField val flag: Boolean,
    @JvmField val target: Any?,
    @JvmField val value: Long,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Always selects kind 0 with the callback as target.
     */
    constructor(value: Long, callback: Function0<*>, flag: Boolean) : this(flag, callback, value, 0)

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val callback = target as Function0<*>
                val scope = arg as y1.c_2
                // Halves the float held in the upper 32 bits of scope.a.c().
                val path = c9.a_2.p(scope, Float.fromBits((scope.a.c() shr 32).toInt()) / 2.0f)
                val paint = b2.p_2(value, 5)
                scope.a(f_2(callback, flag, path, paint, 0))
            }
            1 -> {
                val tracker = target as DownloadEventTracker
                val map = arg as MutableMap<String, Any?>
                map["b_md5_ok"] = flag
                val elapsed = tracker.clock.now() - value
                // Negative elapsed times clamp to 0, so now 900 with value 1000 stores 0.
                map["n_elapsed_ms"] = if (elapsed >= 0L) elapsed else 0L
                Unit
            }
            else -> {
                val state = target as DrmV1MigrationState
                val book = arg as MigrationBook
                if (flag && state.pausedUntil <= value) {
                    if (DownloadRetryPolicy.isFullyDownloaded(book) && !book.skipped) {
                        // A book with no recorded state counts as timestamp 0, so it passes once
                        // the earlier checks hold.
                        val drmState = state.states.get(book.id) as BookDrmState?
                        (drmState?.timestamp ?: 0L) <= value
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }
    }
}
