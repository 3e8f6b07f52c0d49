/*
 * Holds the cryptographic and validation helpers for DRM licenses and content entries, and turns
 * every failure into a DrmProtocolException through fail. unwrapLicenseKey recovers a 32-byte
 * content key from a license, using either HPKE on P-256 or RSA with OAEP unpadding (oaepDecode,
 * mgf1). deriveEntryKey then turns that key into a per-entry key with an HMAC extract step and
 * hkdfExpand, and aesGcmDecrypt decrypts data with such a key. parseJsonMap, toJson, quoteJson and
 * estimateJsonSize handle one strict JSON form, and the path validators reject unsafe or ambiguous
 * entry names before they are used in key info strings.
 */
package drm

import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.LicenseVault
import app.crypto.hpke.HpkeKeyAgreement
import app.crypto.hpke.UnsupportedDrmException
import app.json.JsonParser
import app.sync3.FileDownloadRepository
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import java.security.interfaces.RSAPublicKey
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object DrmCrypto {

    // MGF1 mask generation with SHA-256
    fun mgf1(length: Int, seed: ByteArray): ByteArray {
        // Each round hashes seed followed by a 4-byte big-endian counter that starts at 0; for
        // example, length 40 takes one full 32-byte digest and then 8 bytes of the digest for
        // counter 1.
        val out = ByteArray(length); var offset = 0; var counter = 0
        val digest = MessageDigest.getInstance("SHA-256")
        while (offset < length) {
            digest.update(seed)
            val h = digest.digest(ByteBuffer.allocate(4).putInt(counter).array())
            val take = minOf(h.size, length - offset)
            ws.n_2.M(offset, 0, take, h, out)
            ws.n_2.Z(h); offset += take; counter++
        }
        return out
    }

    fun aesGcmDecrypt(key: ByteArray, nonce: ByteArray, aad: ByteArray, ct: ByteArray): ByteArray {
        // The ciphertext must be at least the 16-byte tag, so an empty plaintext still gives 16
        // bytes of input.
        if (key.size != 32 || nonce.size != 12 || ct.size < 16) fail(DrmErrorCode.MALFORMED)
        return try { Cipher.getInstance("AES/GCM/NoPadding").let {
            it.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
            // Any provider error becomes MALFORMED, including a tag mismatch from wrong key,
            // nonce, aad or tampered data.
            it.updateAAD(aad); it.doFinal(ct) } } catch (e: Exception) { fail(DrmErrorCode.MALFORMED) }
    }

    /**
     * Returns null when the repository has no scope or when the guarded run is cancelled; the task
     * is built with a starting value of 0.
     */
    fun loadEpochRecord(downloads: FileDownloadRepository, epochSource: TrialGate, artifactId: UserResourceRef?): EpochBlockingRunner? =
        downloads.scope?.let { scope -> try {
            scope.runGuarded(DrmActionTask(artifactId, epochSource, downloads, scope, 0)) as EpochBlockingRunner?
        } catch (e: CancellationException) { null } }

    fun parseJsonMap(maxSize: Int, bytes: ByteArray): Map<*, *> {
        // A negative limit is rejected even for empty input.
        if (maxSize < 0 || bytes.size > maxSize) fail(DrmErrorCode.OVERSIZED)
        val text = try {
            // Strict decoding: malformed or unmappable UTF-8 throws, and that is mapped to
            // MALFORMED instead of being replaced.
            Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString()
        } catch (e: CharacterCodingException) { fail(DrmErrorCode.MALFORMED) }
        val parser = JsonParser(text)
        parser.skipWhitespace2()
        val value = parser.readValue(0)
        parser.skipWhitespace2()
        // Exactly one value may appear, with only surrounding whitespace, and it must be an
        // object; trailing data or a top-level array fails.
        if (parser.position != text.length || value !is Map<*, *>) fail(DrmErrorCode.MALFORMED)
        return value
    }

    fun toCanonicalBytes(value: Any?): ByteArray = value.toJson().encodeToByteArray()

    /**
     * Map entries are written in their iteration order with no sorting and no whitespace, so equal
     * bytes need equal insertion order; any other value type, such as a Double, fails.
     */
    fun Any?.toJson(): String = when (this) {
        null -> "null"
        is String -> this.quoteJson()
        is Boolean, is Long, is Int -> this.toString()
        is Map<*, *> -> entries.joinToString(",", "{", "}") { (k, v) ->
            "${(k as String).quoteJson()}:${v.toJson()}"
        }
        is List<*> -> joinToString(",", "[", "]") { it.toJson() }; else -> fail(DrmErrorCode.MALFORMED)
    }

    fun String.quoteJson(): String { val out = StringBuilder("\""); var i = 0
        while (i < this.length) { val ch = this[i]
            // A high surrogate must be followed by a low one, and the pair is copied through
            // unescaped.
            if (Character.isHighSurrogate(ch)) { val n = this.getOrNull(i + 1); if (n == null || !Character.isLowSurrogate(n)) fail(DrmErrorCode.MALFORMED); out.append(ch).append(n); i += 2; continue }
            if (Character.isLowSurrogate(ch)) fail(DrmErrorCode.MALFORMED)
            when (ch) { '"', '\\' -> { out.append('\\').append(ch); i += 1 }
                in '\u0000'..'\u001F' -> { out.append("\\u").append(ch.code.toString(16).padStart(4, '0')); i += 1 }; else -> { out.append(ch); i += 1 } } }
        return out.append('"').toString() }

    fun fail(category: DrmErrorCode): Nothing {
        // Never returns, so callers can use it as an expression of type Nothing.
        throw DrmProtocolException(category, false)
    }

    /**
     * Only entryPath is checked with the full path rules; contentPath only has to be non-empty.
     */
    fun deriveEntryKey(cek: ByteArray, contentPath: String, entryPath: String): ByteArray {
        if (cek.size != AES_256_GCM_KEY_SIZE || contentPath.isEmpty()) fail(DrmErrorCode.MALFORMED)
        validateContentPath(entryPath)
        val md = MessageDigest.getInstance("SHA-256")
        val contentInfo = ("$CONTENT_KEY_INFO_PREFIX$contentPath").toByteArray(Charsets.UTF_8)
        val entryInfo = ("$ENTRY_KEY_INFO_PREFIX$entryPath").toByteArray(Charsets.UTF_8)
        // Salt is SHA-256 of the content info string, so every content path gives its own extract
        // key.
        val salt = md.digest(contentInfo).let { if (it.isEmpty()) ByteArray(AES_256_GCM_KEY_SIZE) else it }
        val mac = Mac.getInstance("HmacSHA256"); mac.init(SecretKeySpec(salt, "HmacSHA256"))
        // Extract step: prk = HMAC-SHA256(salt, cek), then expanded with the entry info into a
        // 32-byte key.
        val prk = mac.doFinal(cek)
        return try { hkdfExpand(prk, entryInfo, AES_256_GCM_KEY_SIZE) } finally { ws.n_2.Z(prk) }
    }

    // HKDF-Expand with HMAC-SHA256; wipes intermediate blocks
    fun hkdfExpand(prk: ByteArray, info: ByteArray, length: Int): ByteArray {
        // 8160 is 255 blocks of 32 bytes, the most a one-byte counter can address.
        if (length !in 1..8160) fail(DrmErrorCode.OUT_OF_RANGE)
        if (prk.size < 32) fail(DrmErrorCode.MALFORMED)
        val output = ByteArray(length); var previous = ByteArray(0); var counter = 1; var offset = 0
        try {
            val mac = try { Mac.getInstance("HmacSHA256").also { it.init(SecretKeySpec(prk, "HmacSHA256")) } } catch (e: Exception) { ws.n_2.Z(output); fail(DrmErrorCode.MALFORMED) }
            while (offset < length) {
                try {
                    // Each block is T(n) = HMAC(prk, T(n-1) | info | n), with T(0) empty and n
                    // starting at 1.
                    mac.update(previous); mac.update(info); mac.update(counter.toByte()); ws.n_2.Z(previous)
                    val block = mac.doFinal(); previous = block
                    val take = minOf(block.size, length - offset)
                    ws.n_2.M(offset, 0, take, block, output); offset += take; counter++
                } catch (e: Exception) { ws.n_2.Z(output); fail(DrmErrorCode.MALFORMED) }
            }
        } finally { ws.n_2.Z(previous) }
        return output }

    /**
     * Each path is validated first, then folded through upper and then lower case in the root
     * locale; for example "Dir/A" and "dir/a" collide and give DUPLICATE.
     */
    fun checkNoDuplicates(paths: List<String>, isParent: Boolean) { val seen = LinkedHashSet<String>(); for (path in paths) { if (isParent) validateParentPath(path) else validateContentPath(path); if (!seen.add(path.uppercase(Locale.ROOT).lowercase(Locale.ROOT))) fail(DrmErrorCode.DUPLICATE) } }

    fun validateParentPath(path: String) {
        if (path.toByteArray(Charsets.UTF_8).size > 1024) fail(DrmErrorCode.OVERSIZED)
        // One trailing slash is removed, so "dir/" passes but "dir//" still ends in an empty
        // segment and fails.
        validateContentPath(path.removeSuffix("/"))
    }

    fun validateContentPath(path: String) {
        // The 1024 limit counts UTF-8 bytes, not chars.
        if (path.toByteArray(Charsets.UTF_8).size > 1024) fail(DrmErrorCode.OVERSIZED)
        // Surrogates must form complete pairs
        for (i in path.indices) {
            val ch = path[i]
            if (Character.isHighSurrogate(ch)) { val next = path.getOrNull(i + 1); if (next == null || !Character.isLowSurrogate(next)) fail(DrmErrorCode.MALFORMED) }
            if (Character.isLowSurrogate(ch)) { val prev = path.getOrNull(i - 1); if (prev == null || !Character.isHighSurrogate(prev)) fail(DrmErrorCode.MALFORMED) }
        }
        if (path.isEmpty() || path.startsWith('/') || path.contains('\\') || path.contains('\u0000')) fail(DrmErrorCode.MALFORMED)
        val segments = path.split('/')
        // Rejects doubled or trailing slashes (empty segments) and dot segments.
        if (segments.any { it.isEmpty() || it == "." || it == ".." }) fail(DrmErrorCode.MALFORMED)
        // Requires NFC so that canonically equal names cannot appear in two byte forms.
        if (!Normalizer.isNormalized(path, Normalizer.Form.NFC)) fail(DrmErrorCode.MALFORMED)
    }

    // Length in bytes of the canonical JSON form of value
    fun estimateJsonSize(value: Any?): Long = when (value) {
        null -> 4L; is Boolean -> if (value) 4L else 5L; is Long, is Int -> value.toString().length.toLong()
        is String -> jsonStringSize(value)
        is List<*> -> value.sumOf { estimateJsonSize(it) } + 2 + maxOf(0, value.size - 1)
        is Map<*, *> -> value.entries.sumOf { (k, v) -> jsonStringSize(k as String) + 1 + estimateJsonSize(v) } + 2 + maxOf(0, value.size - 1)
        else -> fail(DrmErrorCode.MALFORMED) }

    /**
     * Each quote or backslash adds one escape byte and each control char adds five, for example a
     * tab costs six bytes in total.
     */
    fun jsonStringSize(value: String) = 2 + value.sumOf { when (it) { '"', '\\' -> 1L; in '\u0000'..'\u001F' -> 5L; else -> 0L } } + value.toByteArray(Charsets.UTF_8).size

    // RSA-OAEP (SHA-256, MGF1) unpadding that checks all fields before failing
    fun oaepDecode(encoded: ByteArray, label: ByteArray): ByteArray {
        // Accepts 256 to 512 bytes, that is RSA moduli of 2048 to 4096 bits.
        if (encoded.size !in 256..512) fail(DrmErrorCode.MALFORMED)
        val maskedSeed = encoded.copyOfRange(1, 33)
        val dataBlock = encoded.copyOfRange(33, encoded.size)
        try {
            // Unmasks the 32-byte seed with MGF1 of the masked data block, then uses the unmasked
            // seed to unmask the data block.
            maskedSeed.xorInto(DrmCrypto.mgf1(maskedSeed.size, dataBlock))
            dataBlock.xorInto(DrmCrypto.mgf1(dataBlock.size, maskedSeed))
            // Nonzero bits here record a nonzero first byte or a label hash mismatch.
            var diff = encoded[0].toInt() and 255 or (if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(label), dataBlock.copyOfRange(0, 32))) 1 else 0)
            var separator = -1
            for (i in 32 until dataBlock.size) {
                val b = dataBlock[i].toInt() and 255
                // The loop keeps visiting every byte after the 0x01 separator, so its length does
                // not depend on where the separator is.
                if (separator != -1) continue
                when (b) { 1 -> separator = i; 0 -> Unit; else -> diff = diff or 1 }
            }
            if (diff != 0 || separator == -1) fail(DrmErrorCode.MALFORMED)
            return dataBlock.copyOfRange(separator + 1, dataBlock.size)
        } finally { ws.n_2.Z(maskedSeed); ws.n_2.Z(dataBlock) }
    }

    internal fun unwrapLicenseKey(license: DrmOptions, device: HpkeKeyAgreement): ByteArray {
        val supportedScheme = device.cipherSuite
        if (supportedScheme != license.scheme) fail(DrmErrorCode.MISMATCH)
        val devicePublicKey = device.getEncapsulatedKey()
        val devicePublic = validatePublicKey(supportedScheme, devicePublicKey)
        val expectedFingerprint = license.keyFingerprint
        if (expectedFingerprint != computeKeyFingerprint(devicePublicKey)) fail(DrmErrorCode.MISMATCH)
        val target = license.target
        // Binds the environment, artifact id and fingerprint into the HPKE info or the OAEP label,
        // so a key wrapped for another target fails to unwrap.
        val contextLabel = "wdrm/license-key/v2|${target.environment}|${target.artifactId}|$expectedFingerprint".toByteArray(Charsets.UTF_8)
        val wrapped = requireBase64UrlText(license.encodedKey)
        val cek = if (supportedScheme == "hpke-p256-hkdfsha256-aes256gcm-v1") {
            // 113 bytes are a 65-byte uncompressed P-256 point followed by 48 bytes of sealed data
            // (a 32-byte key plus a 16-byte tag).
            if (wrapped.size != 113) fail(DrmErrorCode.MALFORMED)
            if (wrapped.size < 81) fail(DrmErrorCode.MALFORMED)
            val encapsulatedKey = wrapped.copyOfRange(0, 65)
            if (encapsulatedKey.size != 65 || encapsulatedKey[0] != 4.toByte()) fail(DrmErrorCode.MALFORMED)
            // ecP256Prefix is prepended so the point can go through validatePublicKey.
            val raw = ecP256Prefix + encapsulatedKey
            validatePublicKey(supportedScheme, raw)
            val deviceKey = device.getEncapsulatedKey()
            validatePublicKey(supportedScheme, deviceKey)
            val shared = try { device.deriveSharedSecret(raw) } catch (e: Exception) { fail(DrmErrorCode.MALFORMED) }
            val prk = HpkeKeySchedule.labeledExtract(HpkeKeySchedule.kemSuiteId, ByteArray(0), "eae_prk", shared)
            ws.n_2.Z(shared)
            // The KEM context is the sender's encapsulated point followed by 65 bytes taken from
            // offset 26 of the device key encoding.
            val kemSharedSecret = try { HpkeKeySchedule.labeledExpand(HpkeKeySchedule.kemSuiteId, prk, "shared_secret", encapsulatedKey + deviceKey.copyOfRange(26, 91), 32) } finally { ws.n_2.Z(prk) }
            // The bytes after the 65-byte point go to createContext along with the context label,
            // and its result is the content key.
            try { HpkeKeySchedule.createContext(kemSharedSecret, contextLabel, wrapped.copyOfRange(65, wrapped.size)) } finally { ws.n_2.Z(kemSharedSecret) }
        } else {
            if (supportedScheme != "rsa-oaep-sha256-v1") fail(DrmErrorCode.UNKNOWN_CRITICAL)
            // Modulus length in bytes, rounded up; for example a 2048-bit modulus gives 256.
            val keyBytes = ((devicePublic as RSAPublicKey).modulus.bitLength() + 7) / 8
            if (wrapped.size != keyBytes) fail(DrmErrorCode.MALFORMED)
            val decrypted = try { if (supportedScheme != "rsa-oaep-sha256-v1") throw UnsupportedDrmException(); Cipher.getInstance("RSA/ECB/NoPadding").apply{init(Cipher.DECRYPT_MODE,device.privateKey)}.doFinal(wrapped) } catch (e: Exception) { fail(DrmErrorCode.MALFORMED) }
            try { if (decrypted.size != keyBytes) fail(DrmErrorCode.MALFORMED); oaepDecode(decrypted, contextLabel) } finally { ws.n_2.Z(decrypted) } }
        // Both branches must yield a 32-byte AES-256 key.
        if (cek.size != AES_256_GCM_KEY_SIZE) { ws.n_2.Z(cek); fail(DrmErrorCode.MALFORMED) }
        return cek
    }

    private val SEGMENT_MAGIC = "WDC2"; private val CONTENT_KEY_INFO_PREFIX = "wdrm/content/v1|"
    private const val HEADER_SIZE = 29
    private const val AES_GCM_TAG_SIZE = 16L
    private const val AES_256_GCM_KEY_SIZE = 32
    private const val ENTRY_KEY_INFO_PREFIX = "wdrm/entry/v1|"
    val lock = Object()
    fun ByteArray.xorInto(mask: ByteArray) {
        indices.forEach { this[it] = (this[it].toInt() xor mask[it].toInt()).toByte() }
        ws.n_2.Z(mask)
    }
}
