/*
 * Exposes three native values as static calls. The talnenia_drm library loads on first use of the
 * object, before any of these calls runs.
 */
package com.pelnetec.talnenia.security

object NativeAppGuard {
    init {
        System.loadLibrary("talnenia_drm")
    }

    @JvmStatic
    fun getGuardHandle(): Long = n0()
    @JvmStatic
    fun getGuardToken(): Long = n2()
    @JvmStatic
    fun getGuardState(): Int = n1()

    @JvmStatic
    private external fun n0(): Long
    @JvmStatic
    private external fun n2(): Long
    @JvmStatic
    private external fun n1(): Int
}
