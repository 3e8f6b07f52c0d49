/*
 * Blocks the calling thread for the given number of milliseconds, as a (Long) -> Unit function
 * object.
 */
package com.pelnetec.talnenia.tools.download

object SleepFunction : (Long) -> Unit {
    override fun invoke(delayMillis: Long) {
        Thread.sleep(delayMillis)
    }
}
