package storage

import com.pelnetec.talnenia.drm.DrmHashes
import com.pelnetec.talnenia.drm.LicenseEnvelope
import com.pelnetec.talnenia.drm.LicenseEnvelopeVault
import com.pelnetec.talnenia.drm.LicenseVault
import java.io.File
import java.io.IOException

/**
 * One record under [dir], sealed with the keystore key that [config] names. The record is bound
 * to [clientKey], [user] and [name] (they form the AAD), so a record copied to another name or
 * account fails to open. [onChange] runs after each write or delete.
 */
class SecureRecordFile(
    val dir: File,
    val config: LicenseVault,
    val clientKey: String,
    val user: String,
    val name: String,
    val onChange: () -> Unit
) {
    private val vault = LicenseEnvelopeVault(dir)
    private val recordId = DrmHashes.hexDigest("drm-v2-record", name)
    private val aad: ByteArray get() = "$clientKey\u0000$user\u0000$name".encodeToByteArray()

    /** The record's plain bytes, or null when there is none; with [required] a missing record throws. */
    fun read(required: Boolean): ByteArray? {
        val stored = vault.readEnvelope(recordId)
        if (stored == null || stored.size <= IV_SIZE) {
            if (required) throw IOException("DRM record missing")
            return null
        }
        val envelope = LicenseEnvelope(
            config.target as String,
            stored.copyOfRange(0, IV_SIZE),
            stored.copyOfRange(IV_SIZE, stored.size)
        )
        return config.decryptLicense(envelope, aad)
    }

    fun write(plain: ByteArray) {
        val envelope = config.encryptLicense(plain, aad)
        vault.writeEnvelope(recordId, envelope.iv + envelope.ciphertext)
        onChange()
    }

    fun delete() {
        vault.deleteEnvelope(recordId)
        onChange()
    }

    private companion object {
        const val IV_SIZE = 12
    }
}
