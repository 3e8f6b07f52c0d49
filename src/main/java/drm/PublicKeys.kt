/*
 * Parses and checks X.509 SubjectPublicKeyInfo keys for two encryption schemes. parsePublicKey
 * tries EC, then RSA, and both other functions call it first. validatePublicKey adds scheme rules:
 * an uncompressed P-256 point on the curve, or an RSA modulus of 2048 to 4096 bits with an odd
 * exponent of at least 3.
 */
package drm

import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.ECFieldFp
import java.security.spec.X509EncodedKeySpec
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * DER header of an X.509 SubjectPublicKeyInfo holding an uncompressed P-256 point.
 */
internal val ecP256Prefix = "3059301306072a8648ce3d020106082a8648ce3d030107034200"
    .chunked(2)
    .map { part -> part.toInt(16).toByte() }
    .toByteArray()

internal fun parsePublicKey(bytes: ByteArray): PublicKey {
    // Empty input, or input over 1024 bytes, is rejected before any parsing.
    if (bytes.size !in 1..1024) fail(DrmErrorCode.MALFORMED)
    for (algorithm in listOf("EC", "RSA")) {
        val key = try {
            KeyFactory.getInstance(algorithm).generatePublic(X509EncodedKeySpec(bytes))
        } catch (e: Exception) {
            continue
        }
        // A key that parses but re-encodes to different bytes fails at once instead of falling
        // through to RSA.
        if (!key.encoded.contentEquals(bytes)) fail(DrmErrorCode.MALFORMED)
        return key
    }
    fail(DrmErrorCode.MALFORMED)
}

@OptIn(ExperimentalEncodingApi::class)
internal fun computeKeyFingerprint(spki: ByteArray): String {
    parsePublicKey(spki)
    // The fingerprint is the unpadded Base64url SHA-256 of the exact input bytes, giving 43
    // characters for the 32 digest bytes.
    return urlCodec.encode(MessageDigest.getInstance("SHA-256").digest(spki))
}

internal fun validatePublicKey(scheme: String, spki: ByteArray): PublicKey {
    if (scheme != "hpke-p256-hkdfsha256-aes256gcm-v1" && scheme != "rsa-oaep-sha256-v1") {
        fail(DrmErrorCode.UNKNOWN_CRITICAL)
    }
    val key = parsePublicKey(spki)
    if (scheme == "hpke-p256-hkdfsha256-aes256gcm-v1") {
        if (key !is ECPublicKey) fail(DrmErrorCode.MISMATCH)
        // 91 bytes is the 26-byte prefix, the 0x04 marker at index 26, and two 32-byte
        // coordinates.
        if (spki.size != 91 || !spki.copyOfRange(0, ecP256Prefix.size).contentEquals(ecP256Prefix) ||
            spki[26] != 0x04.toByte()
        ) {
            fail(DrmErrorCode.MALFORMED)
        }
        val curve = key.params.curve
        val field = curve.field as? ECFieldFp ?: fail(DrmErrorCode.MALFORMED)
        val p = field.p
        val x = key.w.affineX
        val y = key.w.affineY
        // The point must lie on the curve: y^2 = x^3 + a*x + b (mod p).
        if (x.signum() < 0 || y.signum() < 0 || x >= p || y >= p ||
            y.multiply(y).mod(p) != x.multiply(x).multiply(x).add(curve.a.multiply(x)).add(curve.b).mod(p)
        ) {
            fail(DrmErrorCode.MALFORMED)
        }
    }
    if (scheme == "rsa-oaep-sha256-v1") {
        if (key !is RSAPublicKey) fail(DrmErrorCode.MISMATCH)
        val bits = key.modulus.bitLength()
        // For example, a 2047-bit modulus, an exponent of 1, or an even exponent such as 4 all
        // fail.
        if (bits !in 2048..4096 || key.publicExponent < BigInteger.valueOf(3L) || !key.publicExponent.testBit(0)) {
            fail(DrmErrorCode.MALFORMED)
        }
    }
    return key
}
