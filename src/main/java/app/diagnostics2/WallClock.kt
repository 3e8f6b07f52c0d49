/*
 * Boxes System.currentTimeMillis() as Any through one shared instance.
 */
package app.diagnostics2

/** Wall-clock milliseconds. */
internal class WallClock : () -> Any {
    override fun invoke(): Any = System.currentTimeMillis()

    companion object {
        val instance = WallClock()
    }
}
