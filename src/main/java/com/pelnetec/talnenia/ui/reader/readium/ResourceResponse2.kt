/*
 * Serves a resource by passing each fetch through a CredentialService built from the constructor's
 * arguments. clearBuffers drops that service so later fetches fail with a closed error, and
 * clearState hands this response to the close handler. Both fields are guarded by the object's
 * lock.
 */
package com.pelnetec.talnenia.ui.reader.readium

import body.SessionRef
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable
import credential2.CredentialService
import app.error.ResponseClosedException as ResourceClosedError
import app.result.ResultFailure

class ResourceResponse2(
    origin: String,
    cipher: MultiTaskRunnable,
    session: SessionRef,
    cache: ByteLruCache,
    serveTransform: (Any?, Any?) -> Any?,
    logEvent: (MutableMap<String, Any?>) -> Unit,
    nowMs: () -> Long,
    storeGuard: (Any?, Any?) -> Any?,
    onClose: WeakRefHandler?
) : ResourceResponse(session) {
    private var onClose: WeakRefHandler? = onClose
    private var transformer: CredentialService?

    init {
        this.transformer = CredentialService(
            origin,
            cipher,
            cache,
            serveTransform,
            logEvent,
            nowMs,
            storeGuard
        )
    }

    override fun clearState() {
        // The handler is taken and nulled under the lock but invoked outside it, so repeated calls
        // run it at most once.
        val callback = synchronized(this) {
            onClose.also { onClose = null }
        }
        callback?.invoke(this)
    }

    override fun clearBuffers() {
        synchronized(this) {
            transformer = null
        }
    }

    override suspend fun fetch(session: SessionRef): Any? {
        // The service is read under the lock but used outside it.
        val resourceTransformer = synchronized(this) { transformer }
        if (resourceTransformer == null) {
            return ResultFailure(ResourceClosedError("资源响应已关闭", 1))
        }
        return resourceTransformer.transformWithCache(session)
    }
}
