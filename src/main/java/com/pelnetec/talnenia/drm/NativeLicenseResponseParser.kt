package com.pelnetec.talnenia.drm

import java.io.IOException

/**
 * Opens a licence response ([EncryptedBlock]) with the app's native DRM library (talnenia_drm),
 * which holds what is needed to read it. Where that library is not present, [parse] fails.
 */
object NativeLicenseResponseParser {
    private const val MAX_BODY = 65536

    /** The licence for [fileId] carried by [block]; throws when the response is not one. */
    fun parse(block: EncryptedBlock, fileId: String): String {
        // A response to a request of a session that has since ended is dropped.
        block.owner.ensureCurrent()
        if (block.status !in 200..299) {
            throw IOException("license request failed: HTTP ${block.status} (trace ${block.traceId})")
        }
        if (block.body.isEmpty() || block.body.size > MAX_BODY) {
            throw IOException("license response size invalid")
        }
        System.loadLibrary("talnenia_drm")
        return nativeParse(block.body, fileId) ?: throw IOException("license response rejected")
    }

    @JvmStatic
    private external fun nativeParse(body: ByteArray, fileId: String): String?
}
