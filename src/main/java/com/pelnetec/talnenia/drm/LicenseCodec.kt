package com.pelnetec.talnenia.drm

import java.io.IOException

/**
 * Seals and opens v1 licence files with the Android-Keystore AES-GCM key of [vault] (alias
 * "talnenia_book_license_v1"). On disk a sealed licence is the 12-byte IV followed by the
 * ciphertext. The AAD binds it to its owner, so a file copied to another name fails to open.
 */
class LicenseCodec(private val vault: LicenseVault = LicenseVault()) {

    fun seal(plain: ByteArray, aad: ByteArray): ByteArray {
        val envelope = vault.encryptLicense(plain, aad)
        return envelope.iv + envelope.ciphertext
    }

    /** Throws when the bytes are too short, were sealed under another AAD, or were altered. */
    fun open(sealed: ByteArray, aad: ByteArray): ByteArray {
        if (sealed.size <= IV_SIZE) throw IOException("license file truncated")
        val envelope = LicenseEnvelope(
            vault.target as String,
            sealed.copyOfRange(0, IV_SIZE),
            sealed.copyOfRange(IV_SIZE, sealed.size),
        )
        return vault.decryptLicense(envelope, aad)
    }

    private companion object {
        const val IV_SIZE = 12
    }
}
