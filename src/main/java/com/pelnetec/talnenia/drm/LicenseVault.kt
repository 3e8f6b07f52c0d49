/*
 * Seals and opens license bytes with AES-256-GCM under an Android Keystore key whose alias is read
 * from target, so both crypto methods need target to be a String. encryptLicense creates the key
 * if absent and returns alias, keystore-chosen IV and ciphertext as a LicenseEnvelope.
 * decryptLicense needs that alias, a 12-byte IV and identical AAD bytes. In the shown code kind
 * affects only toString.
 */
package com.pelnetec.talnenia.drm

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Crypto kernel for book licenses, reauthorize markers and native vault sessions.
 * [kind] selects which role [target] plays for this instance.
 */
class LicenseVault(
    var kind: Int,
    val target: Any?,
) {

    /**
     * Defaults to kind 3 with the license key alias as target, the form both crypto methods
     * expect.
     */
    constructor() : this(3, "talnenia_book_license_v1")

    fun decryptLicense(envelope: LicenseEnvelope, aad: ByteArray): ByteArray {
        val iv = envelope.iv
        val alias = target as String
        // Rejects envelopes sealed under a different alias before the keystore is opened.
        if (envelope.keyAlias != alias) {
            throw IllegalArgumentException("unexpected license key alias")
        }
        if (iv.size != 12) {
            throw IllegalArgumentException("invalid license IV")
        }
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val key = keyStore.getKey(alias, null) as? SecretKey
            ?: throw IllegalStateException("license vault key missing")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // Uses a 128-bit tag, so doFinal throws if the AAD or ciphertext differ from what was
        // sealed.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        cipher.updateAAD(aad)
        return cipher.doFinal(envelope.ciphertext)
    }

    /** Encrypts with the keystore key under the alias in [target], creating the key on first use. */
    fun encryptLicense(plaintext: ByteArray, aad: ByteArray): LicenseEnvelope {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = target as String
        val key = keyStore.getKey(alias, null) as? SecretKey ?: run {
            val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(true)
                    .setUserAuthenticationRequired(false)
                    .build(),
            )
            generator.generateKey()
        }
        // No IV is supplied, so the keystore picks a fresh random one, as randomized encryption
        // requires; it is read back for the envelope.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        cipher.updateAAD(aad)
        val iv = cipher.iv
        if (iv.size != 12) {
            throw IllegalArgumentException("Keystore returned non-96-bit GCM IV")
        }
        val ciphertext = cipher.doFinal(plaintext)
        return LicenseEnvelope(alias, iv, ciphertext)
    }

    override fun toString(): String =
        when (kind) {
            // With kind 5, target is cast to a nullable ByteArray and only its presence is
            // printed.
            5 -> "FingerprintConfig(enabled=${(target as ByteArray?) != null})"
            else -> super.toString()
        }
}
