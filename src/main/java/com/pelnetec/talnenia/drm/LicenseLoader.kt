/*
 * Resolves a length for a licensed file through a LicenseTracker backed by a vault in
 * noBackupFilesDir. It returns 0 when inputs are empty, when native support cannot load, when
 * tracking throws, or when no result comes back. keyA is zeroed on every return path, and keyB on
 * every path where it is non-null, so a LicenseLoader is good for one call.
 */
package com.pelnetec.talnenia.drm

import android.content.Context
import java.io.File
import license.LicenseTracker

class LicenseLoader(
    private val context: Context,
    private val keyA: ByteArray,
    private val account: String,
    private val keyB: ByteArray?,
) {

    fun resolveLength(
        licenseRef: BookLicenseRef,
        token: String,
        targetFileId: String,
    ): Long {
        // Stays 0 unless useLicense returns a non-null result.
        var length = 0L
        // Empty token or file id means no lookup, and the method returns 0 whether or not keyB is
        // present.
        if (token.isEmpty() || targetFileId.isEmpty()) {
            keyA.fill(0)
            if (keyB != null) {
                keyB.fill(0)
                return 0L
            }
        } else {
            val fallbackAppContext: Context = context.applicationContext ?: context
            // native 库不可用时放弃读取许可。
            val creator = try {
                NativeVaultSessionCreator
            } catch (ignored: Throwable) {
                keyA.fill(0)
                keyB?.fill(0)
                return 0L
            }
            // Licenses are kept under drm/licenses in noBackupFilesDir.
            val vault = LicenseVault(File(fallbackAppContext.noBackupFilesDir, "drm/licenses"), 14)
            val tracker = LicenseTracker(vault, VaultSupport(), fallbackAppContext.packageName) { token }
            val support = VaultSupport(tracker, creator)
            // An empty keyA skips the lookup and falls through to return 0.
            if (targetFileId.isNotEmpty() && keyA.isNotEmpty()) {
                try {
                    val result: Long? = tracker.useLicense(
                        licenseRef,
                        targetFileId,
                        LicenseSessionOpener(keyA, support, keyB, token, targetFileId, account),
                    )
                    // A null result keeps the length at 0.
                    if (result != null) {
                        length = result
                    }
                } catch (ignored: Throwable) {
                    keyA.fill(0)
                    keyB?.fill(0)
                    return 0L
                }
                keyA.fill(0)
                keyB?.fill(0)
                return length
            }
            keyA.fill(0)
            if (keyB != null) {
                keyB.fill(0)
                return 0L
            }
        }
        return 0L
    }
}
