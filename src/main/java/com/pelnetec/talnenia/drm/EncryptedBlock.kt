package com.pelnetec.talnenia.drm

import app.vault.UserScope

/**
 * One licence response as received: its HTTP [status], the server's trace id, the raw [body]
 * (still sealed by the server; at most 65536 bytes, a 65537-byte body marks it oversized) and the
 * session ([owner]) the request was sent under.
 */
class EncryptedBlock(
    val status: Int,
    val traceId: String?,
    val body: ByteArray,
    val owner: UserScope,
)
