/*
 * Fills a mutable field map with one migration event's diagnostics when invoked. Kind selects the
 * branch: only kind 0 exists, and any other kind throws IllegalArgumentException. The public
 * constructor takes its arguments in a different order and forwards them to the private one. The
 * event string and the presence of a book result decide which keys are written.
 */
package app.drm.migration

import java.io.Serializable

class DispatchingLambda private constructor(
    private val kind: Int,
    private val count: Int,
    private val primary: Any?,
    private val secondary: Any?,
    private val lookup: Any?,
    private val detail: Any?,
) : (Any?) -> Any? {

    constructor(primary: Serializable, secondary: Any?, count: Int, lookup: Any?, detail: Any?, kind: Int) : this(kind, count, primary, secondary, lookup, detail)


    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val event = primary as String
                val trigger = secondary as MigrationTrigger
                val amount = count
                val manager = lookup as DrmV1MigrationManager
                val result = detail as DrmV1BookMigrationResult?
                val map = o as MutableMap<String, Any?>
                map["e_event"] = event
                map["e_trigger"] = trigger.wire
                // Count is written as n_candidates for scan and book events and as n_removed for
                // cleanup; other events omit it.
                if (event == "scan" || event == "book") {
                    map["n_candidates"] = amount
                }
                if (event == "scan") {
                    // manager.state is read when the map is filled, not when this object is built.
                    map["n_update_skipped"] = manager.state
                }
                if (event == "cleanup") {
                    map["n_removed"] = amount
                }
                // With a null result, a cleanup event with count 3 writes only e_event, e_trigger
                // and n_removed=3.
                if (result != null) {
                    map["e_outcome"] = result.outcome.wire
                    map["n_errno"] = result.errno
                    map["n_bytes"] = result.bytes
                    map["n_elapsed_ms"] = result.elapsedMillis
                    map["b_cleanup_deferred"] = result.cleanupDeferred
                    map["n_attempts"] = result.attempts
                }
                return Unit
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
