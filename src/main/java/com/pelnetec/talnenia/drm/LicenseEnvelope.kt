package com.pelnetec.talnenia.drm

/**
 * A license sealed by [LicenseVault.encryptLicense]: the keystore alias of the sealing key, the
 * 12-byte GCM IV and the ciphertext with its tag. The arrays are kept as passed, not copied.
 */
class LicenseEnvelope(
    val keyAlias: String,
    val iv: ByteArray,
    val ciphertext: ByteArray,
)
