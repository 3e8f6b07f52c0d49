package app.core

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import keys.KeyProvider

/**
 * The reader-text codec of one user's database: BookProgress summaries are stored sealed
 * (AES-GCM under a key derived from the user's reader-text key and the row) once the database's
 * text protection has run (ReaderTextProtectionState, see account.store.UserDbInitializer).
 * While it is not [active] the text is stored and read as it is, the database's state before
 * protection. The key comes only from [keys]; with none, sealing and opening throw.
 */
class TextCodec(private val userId: String, private val keys: KeyProvider?) {

    @Volatile
    var active = false
        private set

    fun setActive(active: Boolean) {
        this.active = active
    }

    /** Whether a reader-text key is available for this user. */
    val hasKey: Boolean get() = keys?.readerTextKey(userId) != null

    /** Names the key of one stored value: its purpose, its row id and an extra qualifier. */
    fun keyFor(purpose: String, id: String, extra: String): String = "$purpose\u0000$id\u0000$extra"

    /** Seals [text] under [key] (from [keyFor]): Base64 of the 12-byte IV and the ciphertext. */
    fun encode(text: String, key: String): String {
        if (!active || text.isEmpty()) return text
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, derive(key))
        cipher.updateAAD(key.toByteArray(Charsets.UTF_8))
        return Base64.getEncoder().encodeToString(cipher.iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    /** Opens a summary stored for the row [dataId]; null stays null. */
    fun decode(dataId: String, data: String?): String? {
        if (data == null || !active || data.isEmpty()) return data
        val key = keyFor("summary", dataId, "")
        val bytes = Base64.getDecoder().decode(data)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, derive(key), GCMParameterSpec(128, bytes, 0, 12))
        cipher.updateAAD(key.toByteArray(Charsets.UTF_8))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12), Charsets.UTF_8)
    }

    /** HMAC-SHA256 of the key name under the user's reader-text key. */
    private fun derive(key: String): SecretKeySpec {
        val master = keys?.readerTextKey(userId) ?: throw IllegalStateException("reader text key not available")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(master, "HmacSHA256"))
        return SecretKeySpec(mac.doFinal(key.toByteArray(Charsets.UTF_8)), "AES")
    }
}
