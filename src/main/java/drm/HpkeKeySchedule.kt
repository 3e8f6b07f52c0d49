/*
 * Derives an AES key and nonce from a shared secret and an info value, using HMAC-SHA256 extract
 * and expand steps laid out in the HPKE labeled form, then uses them to decrypt a ciphertext.
 * createContext calls labeledExtract three times and labeledExpand twice, all under hpkeSuiteId.
 * Every labeled input begins with protocolLabel followed by the suite id and the label text.
 */
package drm

import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HpkeKeySchedule {
    val protocolLabel: ByteArray = "HPKE-v1".toByteArray(Charsets.UTF_8)
    val kemSuiteId: ByteArray = "KEM".toByteArray(Charsets.UTF_8) + byteArrayOf(0x00, 0x10)
    val hpkeSuiteId: ByteArray = "HPKE".toByteArray(Charsets.UTF_8) + byteArrayOf(0x00, 0x10, 0x00, 0x01, 0x00, 0x02)

    fun labeledExpand(suiteId: ByteArray, prk: ByteArray, label: String, info: ByteArray, length: Int): ByteArray {
        // Two-byte big-endian length prefix, so a length of 32 gives bytes 0x00 0x20 and a length
        // of 12 gives 0x00 0x0C.
        val lengthBytes = ByteBuffer.allocate(2).putShort(length.toShort()).array()
        val labeledInfo = lengthBytes + protocolLabel + suiteId + label.toByteArray(Charsets.UTF_8) + info
        return DrmCrypto.hkdfExpand(prk, labeledInfo, length)
    }

    fun labeledExtract(suiteId: ByteArray, salt: ByteArray, label: String, ikm: ByteArray): ByteArray {
        val inputKeyMaterial = protocolLabel + suiteId + label.toByteArray(Charsets.UTF_8) + ikm
        val effectiveSalt = if (salt.isEmpty()) ByteArray(32) else salt
        // A new Mac is created on each call and keyed with the salt, so the result is the 32-byte
        // HMAC-SHA256 of the labeled input.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(effectiveSalt, "HmacSHA256"))
        return mac.doFinal(inputKeyMaterial)
    }

    fun createContext(sharedSecret: ByteArray, info: ByteArray, ciphertext: ByteArray): ByteArray {
        val pskHash = labeledExtract(hpkeSuiteId, ByteArray(0), "psk_id_hash", ByteArray(0))
        val infoHash = labeledExtract(hpkeSuiteId, ByteArray(0), "info_hash", info)
        // A zero byte followed by the two 32-byte hashes, 65 bytes in all; it is the info for both
        // the key and the nonce expansion.
        val keyContext = byteArrayOf(0x00) + pskHash + infoHash
        val secret = labeledExtract(hpkeSuiteId, sharedSecret, "secret", ByteArray(0))
        val key = labeledExpand(hpkeSuiteId, secret, "key", keyContext, 32)
        val baseNonce = labeledExpand(hpkeSuiteId, secret, "base_nonce", keyContext, 12)
        return try {
            // Decrypts with empty associated data and baseNonce used directly as the nonce.
            // Anything aesGcmDecrypt throws propagates after the finally block has run.
            DrmCrypto.aesGcmDecrypt(key, baseNonce, ByteArray(0), ciphertext)
        } finally {
            // Runs on success and on exception alike, receiving secret, key and baseNonce; the
            // returned plaintext is not passed to it.
            ws.n_2.Z(secret)
            ws.n_2.Z(key)
            ws.n_2.Z(baseNonce)
        }
    }
}
