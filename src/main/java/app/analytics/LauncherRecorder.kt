/*
 * Fills an event's extras with the tracker's kind and source. Kind 0 also marks the
 * launcher_completed stage with the logger's current elapsed milliseconds.
 */
package app.analytics

class LauncherRecorder(
    val target: ReaderOpenTracker,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any {
        val extra = p1 as MutableMap<String, Any?>
        when (kind) {
            0 -> {
                target.fillAttributes(extra)
                extra["e_stage"] = "launcher_completed"
                extra["n_elapsed_ms"] = target.logger.elapsedMillis()
            }
            else -> {
                target.fillAttributes(extra)
            }
        }
        return Unit
    }
}
