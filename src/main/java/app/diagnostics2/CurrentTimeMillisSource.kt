/*
 * Supplies wall-clock milliseconds, boxed as Any, through one shared instance.
 */
package app.diagnostics2

/** Wall-clock milliseconds. */
internal class CurrentTimeMillisSource : () -> Any {
    override fun invoke(): Any = System.currentTimeMillis()

    companion object {
        val instance = CurrentTimeMillisSource()
    }
}
