package com.pelnetec.talnenia.drm

import java.nio.ByteBuffer
import java.security.MessageDigest

/** Domain-separated SHA-256 names for DRM files, so account and record ids never appear in clear. */
object DrmHashes {

    /**
     * SHA-256 over [domain] and [value], each preceded by its 4-byte big-endian length, as 64
     * lowercase hex digits.
     */
    @JvmStatic
    fun hexDigest(domain: String, value: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        for (part in arrayOf(domain, value)) {
            val bytes = part.encodeToByteArray()
            digest.update(ByteBuffer.allocate(Int.SIZE_BYTES).putInt(bytes.size).array())
            digest.update(bytes)
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
