package app.signing

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

/**
 * SHA-256 digests (uppercase hex) of the package's signing certificates: every current signer
 * when the package has several, else the signing certificate and its rotation history. Below API
 * 28 the legacy signatures are used. The package info must have been read with
 * GET_SIGNING_CERTIFICATES (GET_SIGNATURES below API 28); without them the set is empty.
 */
fun PackageInfo.signerCertificateDigests(): Set<String> {
    val signers: Array<Signature>? = if (Build.VERSION.SDK_INT >= 28) {
        val info = signingInfo ?: return emptySet()
        if (info.hasMultipleSigners()) info.apkContentsSigners else info.signingCertificateHistory
    } else {
        @Suppress("DEPRECATION")
        signatures
    }
    return signers.orEmpty().mapTo(LinkedHashSet()) { sha256Hex(it.toByteArray()) }
}

/** As [signerCertificateDigests]; a missing package info gives an empty set. */
fun PackageInfo?.signingDigests(): Set<String> = this?.signerCertificateDigests() ?: emptySet()

private fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02X".format(it) }
