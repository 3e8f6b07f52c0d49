/*
 * Callback whose action picks the job. Action 0 takes a network type string, applies it only when
 * the tracker's application is set and generation equals capacity, then publishes any change. Any
 * other action adds footprint and level entries to a property map.
 */
package app.diagnostics2

class StateRecordLambda(
    private val tracker: AppStateTracker,
    private val capacity: Int,
    private val action: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (action) {
            0 -> {
                val network = p1 as String
                // Ignore results that belong to an earlier generation of the tracker.
                if (!tracker.isLoggedIn() || tracker.generation != capacity) return Unit
                tracker.networkType = network
                tracker.publishNetworkIfChanged()
                return Unit
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val properties = p1 as MutableMap<String, Any?>
                val footprint = tracker.session.pssMegabytes()
                // The footprint key is omitted when no PSS reading is available.
                if (footprint != null) properties["n_footprint_mb"] = footprint.toLong()
                properties["n_level"] = capacity
                return Unit
            }
        }
    }
}
