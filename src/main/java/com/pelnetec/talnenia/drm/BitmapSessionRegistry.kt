/*
 * Wraps a mutable bitmap in a ReleasableHandle under a random UUID session id and registers that
 * handle with DrmResourceRegistry, either untied or attached to the given store. If the store is
 * closed or refuses the attachment, the handle is closed at once and null is returned.
 */
package com.pelnetec.talnenia.drm

import android.graphics.Bitmap
import android.graphics.Color
import app.reader5.ReaderStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal object BitmapSessionRegistry {
    private val sessions: MutableMap<String, ReleasableHandle> = ConcurrentHashMap()

    @Synchronized
    fun createSession(bitmap: Bitmap, store: ReaderStore?): String? {
        require(bitmap.isMutable) {
            "明文图片必须可擦除"
        }
        val sessionId = UUID.randomUUID().toString()

        // Closing erases the bitmap to transparent and drops the map entry, so a closed session
        // leaves no readable pixels.
        val session = ReleasableHandle(
            onDone = { sessions.remove(sessionId) },
            release = { (it as Bitmap).eraseColor(Color.TRANSPARENT) },
        )
        session.swap(bitmap)
        sessions[sessionId] = session
        // With no store, the handle is tracked under a null key inside the registry's own lock.
        if (store == null) {
            synchronized(DrmResourceRegistry) {
                DrmResourceRegistry.trackedResources[session] = null
            }
        } else if (store.isClosed || !DrmResourceRegistry.attach(session, store)) {
            session.close()
            return null
        }
        // The handle may have been closed meanwhile; only an open one yields its id.
        val validSessionId = synchronized(session.lock) {
            if (session.closed) null else sessionId
        }

        return validSessionId
    }
}
