package app.crypto

import java.security.MessageDigest

/** MD5 digests as lowercase hex, for fingerprints in logs and analytics. */
object MD5 {
    @JvmStatic
    fun md5String(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
