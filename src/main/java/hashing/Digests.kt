package hashing

import java.security.MessageDigest

/** Message digests as text. */
object Digests {
    /** The SHA-256 digest of [data] as lowercase hex (64 characters). */
    fun hexDigest(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }
}
