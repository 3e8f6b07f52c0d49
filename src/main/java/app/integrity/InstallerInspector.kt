package app.integrity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import credential.getPackageInfoCompat
import app.signing.signerCertificateDigests

/**
 * Reads the installer package name and verifies the signing certificate without any
 * network IO.
 *
 * @param context context used for [PackageManager] queries.
 */
class InstallerInspector(private val context: Context) {

    /**
     * Returns the package name that installed or initiated the app.
     */
    fun readInstallerPackage(): String? {
        val packageManager = context.packageManager
        // From Android 11 the installing package is preferred, falling back to the initiating
        // package when it is null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageManager.getInstallSourceInfo(context.packageName).let { info ->
                info.installingPackageName ?: info.initiatingPackageName
            }
        } else {
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(context.packageName)
        }
    }

    /**
     * Returns [InstallerOrigin.OFFICIAL], [InstallerOrigin.UNOFFICIAL], or
     * [InstallerOrigin.UNAVAILABLE] based on the package's signer certificate digests.
     */
    fun determineSignerStatus(): InstallerOrigin {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfoCompat(
            context.packageName,
            Build.VERSION.SDK_INT,
        )
        val signersCertSha256 = packageInfo.signerCertificateDigests()

        // When no digest normalizes, including an empty set, the result is UNAVAILABLE rather than
        // UNOFFICIAL, since nothing could be compared.
        if (signersCertSha256.all { normalizeDigest(it).isEmpty() }) return InstallerOrigin.UNAVAILABLE

        return when (verifySignatures(signersCertSha256)) {
            SignatureCheckResult.VERIFIED -> InstallerOrigin.OFFICIAL
            SignatureCheckResult.MISMATCH -> InstallerOrigin.UNOFFICIAL
            // UNKNOWN means no official digests are configured, so it cannot prove the signer
            // unofficial.
            SignatureCheckResult.UNKNOWN -> InstallerOrigin.UNAVAILABLE
        }
    }

}
