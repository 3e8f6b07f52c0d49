/*
 * Wraps System.currentTimeMillis as a Function0, shared through one companion instance.
 */
package com.pelnetec.talnenia.drm

class CurrentTimeMillisFunction : Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()

    companion object {
        val CURRENT_TIME = CurrentTimeMillisFunction()
    }
}
