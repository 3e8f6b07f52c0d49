/*
 * Supplies the current wall-clock time in milliseconds as a function value.
 */
package app.diagnostics2

object ClockFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
