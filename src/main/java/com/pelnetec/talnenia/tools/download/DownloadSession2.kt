/*
 * Opens one download at a time and wraps its body in a GuardedInputStream that rechecks
 * authorization around every read. activeCall holds the single call in flight. open claims it with
 * compareAndSet, and each failure path, or the stream's close, releases it only while it still
 * holds that same call. When authorizedCheck returns false, checkAuthorized calls cancel and then
 * throws CancellationException.
 */
package com.pelnetec.talnenia.tools.download

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class DownloadSession2(
    val clientFactory: () -> yx.a0_2,
    val authorizedCheck: () -> Boolean
) {
    val activeCall = AtomicReference<dy.j_2?>(null)

    val cancelled = AtomicBoolean(false)

    /**
     * This is the client from the last open that claimed activeCall.
     */
    var lastClient: yx.a0_2? = null

    fun cancel() {
        cancelled.set(true)
        activeCall.get()?.d()
    }

    fun checkAuthorized() {
        if (!authorizedCheck()) {
            cancel()
            throw CancellationException("密文下载等待网络授权")
        }
    }

    // True when the factory now yields a client whose m_2 differs from the one used last.
    val isClientChanged: Boolean
        get() = !cancelled.get() && lastClient.let { it != null && it.m_2 != clientFactory().m_2 }

    fun open(url: String): TriggerKind {
        checkAuthorized()
        val request = xx.d_2(17).apply {
            M(url)
            B("referer", "reader.example")
        }.d()
        val client = clientFactory()
        val call = client.b(request)
        // A second open while a call is still held throws here, before lastClient changes.
        if (!activeCall.compareAndSet(null, call)) {
            throw IllegalStateException("密文传输不能并发复用")
        }
        lastClient = client
        // cancel may run before this call is stored in activeCall, where cancel cannot reach it.
        // This line applies the same step to the new call.
        if (cancelled.get()) call.d()
        val response = try {
            checkAuthorized()
            call.f()
        } catch (error: Exception) {
            // Each error path releases the slot only if it still holds this call, so another
            // call's claim is never cleared.
            activeCall.compareAndSet(call, null)
            throw error
        }
        try {
            checkAuthorized()
        } catch (error: Exception) {
            response.close()
            activeCall.compareAndSet(call, null)
            throw error
        }
        val body = response.g ?: run {
            response.close()
            activeCall.compareAndSet(call, null)
            throw IllegalStateException("密文响应缺少正文")
        }
        // The returned stream now owns the response and the activeCall slot. Closing it releases
        // both.
        return TriggerKind(
            stream = GuardedInputStream(this, response, call, body.k().B0()),
            statusCode = response.d,
            contentLength = body.b()
        )
    }
}
