/*
 * Wraps Android calls whose form depends on the platform level: the photo picker's selection cap,
 * typed reads from bundles and intents, accessibility node properties and package signature
 * lookup. Each function works only from its arguments and the platform, with no shared state, so
 * they can be called in any order.
 */
package credential

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.CursorAnchorInfo
import credential.errors.CredentialStorageException
import java.io.Serializable

/**
 * Uses the picker's own maximum where the platform is Tiramisu or later, or R with SDK extension
 * level 2 or higher. Otherwise it returns Int.MAX_VALUE, so callers treat the count as uncapped.
 */
fun pickImagesLimit(): Int =
    if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)
    ) {
        MediaStore.getPickImagesMaxLimit()
    } else {
        Int.MAX_VALUE
    }

fun <T : Parcelable> Bundle.getParcelable(key: String, clazz: Class<T>): T? =
    getParcelable(key, clazz)

fun <T : Parcelable> Bundle.getParcelableArrayList(key: String, clazz: Class<T>): ArrayList<T>? =
    getParcelableArrayList(key, clazz)

fun <T : Parcelable> Intent.getParcelableExtra(name: String, clazz: Class<T>): T? =
    getParcelableExtra(name, clazz)

/**
 * Reads the value under the fixed key "LinkFailure" as an Exception type, giving null when the key
 * is absent.
 */
fun Bundle.getLinkFailure(): Serializable? =
    getSerializable("LinkFailure", Exception::class.java)

val AccessibilityNodeInfo.uniqueIdOf: String?
    get() = uniqueId

fun AccessibilityNodeInfo.isTextSelectable(): Boolean =
    isTextSelectable

// Signing certificates on API 28+, legacy signatures below.
@Suppress("DEPRECATION")
fun PackageManager.getPackageInfoCompat(name: String, sdk: Int): PackageInfo =
    if (sdk >= 33) {
        // The level comes from the sdk argument, not Build, so the caller picks the branch. From
        // 33 up the flag goes through the long-based PackageInfoFlags overload.
        getPackageInfo(
            name,
            PackageManager.PackageInfoFlags.of(
                (if (sdk >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES).toLong()
            )
        )
    } else {
        getPackageInfo(name, if (sdk >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES)
    }

/**
 * On 28 and up, several signers return the current APK signers, while one signer returns its
 * certificate history, which includes rotated earlier certificates. Below 28 it returns the legacy
 * signatures.
 */
fun PackageManager.getSigningCertificates(packageName: String): List<ByteArray> {
    val sdk = Build.VERSION.SDK_INT
    val packageInfo = if (sdk >= 33) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, if (sdk >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES)
    }

    val signers = if (sdk >= 28) {
        // A package without signing info yields an empty list rather than failing.
        val signingInfo = packageInfo.signingInfo ?: return emptyList()
        if (signingInfo.hasMultipleSigners()) signingInfo.apkContentsSigners else signingInfo.signingCertificateHistory
    } else {
        @Suppress("DEPRECATION")
        packageInfo.signatures
    }

    // Null signatures also give an empty list; each signature becomes its encoded bytes.
    return (signers ?: emptyArray()).map { it.toByteArray() }
}
