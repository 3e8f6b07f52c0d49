package app.crypto.hpke

import android.os.Build
import drm.validatePublicKey
import java.security.PrivateKey
import javax.crypto.KeyAgreement

/**
 * HPKE 金鑰協商狀態。
 *
 * 持有協商狀態：
 * - [cipherSuite]：協商套件
 * - [privateKey]：本端 ECDH 私鑰
 * - [encapsulatedKeyBytes]：封裝公鑰 bytes
 */
internal class HpkeKeyAgreement(
    val cipherSuite: String,
    val privateKey: PrivateKey,
    private val encapsulatedKeyBytes: ByteArray
) {

    /** 回傳 encapsulatedKey bytes 的副本。 */
    fun getEncapsulatedKey(): ByteArray = encapsulatedKeyBytes.clone()

    /**
     * 以 AndroidKeyStore 執行 ECDH。
     *
     * @param peerPublicKeyBytes 對方公鑰 bytes。
     * @return ECDH shared secret。
     * @throws UnsupportedDrmException 除非 `Build.VERSION.SDK_INT >= 31` 且 [cipherSuite] 為 `hpke-p256-hkdfsha256-aes256gcm-v1`。
     */
    fun deriveSharedSecret(peerPublicKeyBytes: ByteArray): ByteArray {
        // Only API 31 and later with this exact suite is supported. Any other combination throws
        // before the peer bytes are read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            cipherSuite != "hpke-p256-hkdfsha256-aes256gcm-v1"
        ) {
            throw UnsupportedDrmException()
        }
        // The peer bytes are checked against the suite before a keystore KeyAgreement is created.
        val peerPublicKey = validatePublicKey(cipherSuite, peerPublicKeyBytes)
        val keyAgreement =
            KeyAgreement.getInstance(
                "ECDH",
                "AndroidKeyStore"
            )
        // doPhase lastPhase=true 後以 generateSecret() 取得 raw shared secret
        keyAgreement.init(privateKey)
        // Two-party ECDH has a single phase, so it is marked last; generateSecret() is only
        // allowed after that.
        keyAgreement.doPhase(peerPublicKey, true)
        return keyAgreement.generateSecret()
    }
}
