/*
 * Wraps a native handle value so that closing releases it through the native API at most once.
 */
package com.pelnetec.talnenia.drm

import java.io.Closeable

/** 托管可关闭句柄资源。 */
internal class NativeDrmHandle(private val handle: Long, private val native: NativeDrmApi) : Closeable {

    @Volatile
    private var closed = false
    private val lock = Any()

    override fun close() {
        // Checking and setting the flag under the lock stops concurrent or repeated calls from
        // releasing the handle twice; a failed release still counts as closed.
        synchronized(lock) {
            if (closed) {
                return
            }
            closed = true
            // 释放失败时忽略异常
            runCatching {
                native.closeHandle(handle)
            }
        }
    }
}
