/*
 * Supplies wall-clock milliseconds from System.currentTimeMillis as a zero-argument function.
 */
package app.drm.migration

object CurrentTimeMillisFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
