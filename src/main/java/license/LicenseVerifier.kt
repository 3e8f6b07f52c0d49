package license

import android.util.Log
import com.pelnetec.talnenia.drm.BookLicenseRef
import com.pelnetec.talnenia.drm.DrmFiles
import com.pelnetec.talnenia.drm.LicenseCodec
import com.pelnetec.talnenia.drm.LicenseFileStore
import java.io.IOException

/**
 * The v1 licences of one account: stores the licence text the server granted for a file, sealed
 * by [codec] into [files], and reads or checks it back. A licence is bound (AAD) to [clientKey]
 * (the package name), the account that [scope] names and the file id, so a licence file copied to
 * another account, file or app does not open. It holds no key of its own.
 */
class LicenseVerifier(
    private val files: LicenseFileStore,
    private val codec: LicenseCodec,
    private val clientKey: String,
    private val scope: () -> String,
) {
    private fun aad(fileId: String): ByteArray = "$clientKey\u0000${scope()}\u0000$fileId".encodeToByteArray()

    /** Where the licence of [fileId] for the current account is stored. */
    fun refFor(fileId: String): BookLicenseRef = BookLicenseRef(DrmFiles.licenseKey(scope(), fileId))

    /** Seals and stores [license] for [fileId] under [ref]. */
    fun write(ref: BookLicenseRef, fileId: String, license: String) {
        files.write(ref.opaqueId, codec.seal(license.encodeToByteArray(), aad(fileId)))
    }

    /**
     * The stored licence text for [fileId], or null when none is stored; with [required] a missing
     * licence throws. A licence that fails to open (another owner, altered bytes, keystore key gone)
     * throws.
     */
    fun read(ref: BookLicenseRef, fileId: String, required: Boolean): String? {
        val sealed = files.read(ref.opaqueId)
        if (sealed == null) {
            if (required) throw IOException("license missing")
            return null
        }
        return codec.open(sealed, aad(fileId)).decodeToString()
    }

    /**
     * True when a licence for [fileId] is stored under [ref] and opens for this account and app;
     * null when none is stored (with [required], that throws instead); false when it does not open.
     * [source] names the caller in the log.
     */
    fun verify(ref: BookLicenseRef, fileId: String, required: Boolean, source: String): Boolean? {
        return try {
            if (read(ref, fileId, required) == null) null else true
        } catch (e: IOException) {
            if (required) throw e
            Log.w(TAG, "license check failed ($source): ${e.javaClass.simpleName}")
            false
        } catch (e: Exception) {
            Log.w(TAG, "license check failed ($source): ${e.javaClass.simpleName}")
            false
        }
    }

    private companion object {
        const val TAG = "LicenseVerifier"
    }
}
