/*
 * Reader store for the LEGACY_V1 format. Decryption is delegated to a native handle, and the
 * session registers itself in DrmResourceRegistry on construction. writeBytes copies the href and
 * data into direct buffers, decrypts under the handle's lock, and wipes the buffers afterwards.
 * close closes the handle and untracks the session.
 */
package com.pelnetec.talnenia.drm

import app.epub.util.DrmFormat
import app.epub.util.MediaTypes
import java.nio.ByteBuffer
import app.reader5.ReaderStore

/** 旧格式（LEGACY_V1）阅读会话，解密交由 native 句柄完成。 */
internal class LegacyDrmSession(private val nativeHandle: NativeDrmHandle) : ReaderStore, DiagnosticReporter {
    override val currentReason: DiagnosticReason? get() = terminal.currentReason
    override val isClosed: Boolean get() = nativeHandle.closed
    override val store: DrmFormat = DrmFormat.LEGACY_V1
    private val terminal = ReasonLatch()
    /**
     * Registration pairs with untrack in close.
     */
    init {
        synchronized(DrmResourceRegistry) {
            DrmResourceRegistry.tracked[this] = null
        }
    }

    override fun exists(href: String): Boolean {
        // Any href that MediaTypes considers readable counts as present.
        return MediaTypes.isReadableHref(href)
    }

    override fun writeBytes(href: String, isStart: Boolean, data: ByteArray): ByteArray? {
        // Empty href or empty data yields null without touching the native handle.
        if (href.isEmpty() || data.isEmpty()) return null
        // The href's UTF-8 bytes serve as the IV.
        val iv = href.encodeToByteArray()
        val ivBuffer = ByteBuffer.allocateDirect(iv.size)
        val encrypted = ByteBuffer.allocateDirect(data.size)
        return try {
            ivBuffer.put(iv)
            ivBuffer.position(0)
            encrypted.put(data)
            encrypted.position(0)
            synchronized(nativeHandle.lock) {
                // Returns null after close, and any failure inside decrypt also becomes null.
                if (nativeHandle.closed) null
                else runCatching {
                    nativeHandle.api.decrypt(
                        nativeHandle.handle,
                        ivBuffer,
                        iv.size,
                        encrypted,
                        data.size,
                        isStart,
                    )
                }.getOrNull()
            }
        } finally {
            // Runs whether or not decryption succeeded: the IV array is zeroed and both direct
            // buffers are passed to fillWithZeros.
            iv.fill(0)
            ivBuffer.fillWithZeros()
            encrypted.fillWithZeros()
        }
    }

    override fun report(reason: DiagnosticReason) = terminal.report(reason)

    override fun close() {
        try {
            nativeHandle.close()
        } finally {
            DrmResourceRegistry.untrack(this)
        }
    }
}
