package com.pelnetec.talnenia.drm

import java.io.File

/**
 * The v1 book licences as the server granted them, one sealed file per licence under [dir]
 * (noBackupFilesDir/drm/licenses). Names are [DrmFiles.licenseKey] values (64 hex digits), so no
 * account or file id appears in clear. Writes are atomic (LicenseEnvelopeVault). [kind] is the
 * number the callers build it with; it selects nothing here.
 */
class LicenseFileStore(val dir: File, val kind: Int) {
    private val vault = LicenseEnvelopeVault(dir)

    /** The sealed bytes stored under [name], or null when there are none. */
    fun read(name: String): ByteArray? = vault.readEnvelope(name)

    fun write(name: String, sealed: ByteArray) = vault.writeEnvelope(name, sealed)

    fun delete(name: String) = vault.deleteEnvelope(name)
}
