package app.integrity

import android.os.SystemClock
import android.util.Base64
import java.security.SecureRandom

/**
 * Issues the one-time nonces ("capabilities") that an SSO login hands to the provider or web page,
 * and checks the nonce that comes back with the callback. A nonce is bound to the screen that
 * issued it (target), expires after [TTL_MS] and is accepted at most once.
 */
object OAuthStateVerifier {
    /** How long an issued nonce stays valid. */
    private const val TTL_MS = 10 * 60 * 1000L

    private val random = SecureRandom()

    /** Issued, not yet used nonces per target. */
    private val issued = HashMap<String, MutableMap<String, SsoCapability>>()

    /** A fresh nonce for [target], valid for [TTL_MS]. */
    fun newCapability(target: String): SsoCapability {
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        val nonce = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val capability = SsoCapability(nonce, null, SystemClock.elapsedRealtime() + TTL_MS)
        synchronized(issued) {
            val forTarget = issued.getOrPut(target) { HashMap() }
            // Expired nonces are dropped whenever a new one is issued.
            val now = SystemClock.elapsedRealtime()
            forTarget.values.removeAll { it.expiry <= now }
            forTarget[nonce] = capability
        }
        return capability
    }

    /**
     * Whether [nonce] was issued for [target] and has not expired. A null or blank nonce is never
     * accepted. With [consume] the nonce is used up, so the same callback cannot be accepted twice.
     */
    fun verifyCapability(target: String, nonce: String?, consume: Boolean): Boolean {
        if (nonce.isNullOrBlank()) return false
        val capability = synchronized(issued) {
            val forTarget = issued[target] ?: return false
            if (consume) forTarget.remove(nonce) else forTarget[nonce]
        } ?: return false
        return capability.expiry > SystemClock.elapsedRealtime()
    }
}
