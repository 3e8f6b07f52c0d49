/*
 * Wall-clock milliseconds, callable as a function or through now().
 */
package app.tts4

object CurrentTimeSource : () -> Long {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }

    fun now(): Long = invoke()
}
