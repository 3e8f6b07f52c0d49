/*
 * Produces short salted hashes of strings using a 32-byte random salt. The salt is read from a
 * file, or created and saved there on first use, then cached in memory for later calls. Equal
 * inputs therefore hash equally across runs as long as the salt file survives.
 */
package app.diagnostics2

import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Random

class SaltedHasher internal constructor(
    private val saltFile: File,
) {
    private val random: Random = SecureRandom()
    @JvmField
    val lock = Any()

    /**
     * Null until the first successful load. After that it is reused without locking.
     */
    @Volatile
    @JvmField
    var salt: ByteArray? = null

    companion object {
        @JvmField
        val EMPTY = ByteArray(0)

        // Hex of the first four bytes of SHA-256(salt + value).
        @JvmStatic
        fun shortHash(
            salt: ByteArray,
            value: ByteArray,
        ): String =
            runCatching {
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update(salt)
                digest.update(value)
                digest.digest().let { hash ->
                    if (hash.size < 4) return ""
                    buildString(8) {
                        for (index in 0 until 4) {
                            // Masking makes the byte unsigned before it is split into two hex
                            // digits, so byte -1 becomes 255 and is written as "ff".
                            val item = hash[index].toInt() and 255
                            append("0123456789abcdef"[item ushr 4])
                            append("0123456789abcdef"[item and 15])
                        }
                    }
                }
            }.getOrDefault("")
    }

    fun hash(value: String?): String {
        // Null or empty input gives an empty string without touching the salt.
        if (value.isNullOrEmpty()) return ""
        // The unlocked read serves the cached salt. The second read under the lock ensures only
        // one thread loads or creates it. If creation fails, nothing is cached, "" is returned,
        // and the next call tries again.
        val salt = salt ?: synchronized(lock) {
            salt ?: loadOrCreateSalt()?.also { salt = it }
        } ?: return ""
        return shortHash(salt, value.toByteArray(Charsets.UTF_8))
    }

    // Reads a 32-byte salt from the file, or creates one; a new salt is returned even if it could not be saved.
    fun loadOrCreateSalt(): ByteArray? {
        val file = saltFile
        runCatching {
            // Only a regular file of exactly 32 bytes is reused. Anything else is replaced by a
            // new salt.
            if (file.isFile && file.length() == 32L) {
                file.readBytes().takeIf { it.size == 32 }?.let { return it }
            }
        }
        val newSalt =
            runCatching {
                ByteArray(32).also(random::nextBytes)
            }.getOrNull() ?: return null
        // Saving failures are swallowed; the new salt is still used for this process.
        runCatching {
            file.parentFile?.mkdirs()
            file.createNewFile()
            // Owner-only access.
            runCatching {
                // Access is cleared for everyone before the owner is granted read and write, since
                // the owner-only grants alone would not remove other users' existing permissions.
                file.setReadable(false, false)
                file.setWritable(false, false)
                file.setExecutable(false, false)
                file.setReadable(true, true)
                file.setWritable(true, true)
            }
            // FileOutputStream truncates the file, so an invalid old salt is fully replaced.
            FileOutputStream(file).use { output -> output.write(newSalt) }
        }
        return newSalt
    }
}
