/*
 * Supplies the current wall-clock time in milliseconds as a function.
 */
package drm

object TimeMillisFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
