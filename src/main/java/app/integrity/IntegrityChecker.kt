/*
 * Gathers tamper, debugging and device signals in one call to inspect and returns them as a
 * ProtectedBookRiskEvidence. The method hashes native libraries and compares the hashes with an
 * embedded digest list, reads /proc/self status and maps, probes class names and live thread
 * names, checks root paths and build tags, and flags emulator-like builds. It looks up the
 * installer only when an allow-list is configured. File reads, class probes, checksum work and
 * installer lookup run inside runCatching, so a failure there yields an empty or null value
 * instead of an exception.
 */
package app.integrity

import android.content.Context
import android.os.Build
import android.os.Debug
import app.compat.getPackageInfoCompat
import app.signing.signingDigests
import app.ui2.UiUtils
import java.io.File
import java.util.zip.ZipFile

/**
 * Collects the signals that feed [ProtectedBookRiskEvidence]: the signing
 * certificate and native-library checksums, debugger or tracer attachment,
 * hooking-framework traces in mapped memory, hook classes and thread names,
 * root and emulator hints, and the installing package.
 */
internal class IntegrityChecker(
    private val context: Context,
    private val allowedInstallers: Set<String>,
) {
    /**
     * Builds the evidence bundle from the current process and device.
     */
    fun inspect(): ProtectedBookRiskEvidence {
        val packageManager = context.packageManager
        val pkgInfo = runCatching {
            // If the lookup throws, pkgInfo is null and that null goes on to signingDigests.
            packageManager.getPackageInfoCompat(context.packageName, Build.VERSION.SDK_INT)
        }.getOrNull()
        val signature = verifySignatures(pkgInfo.signingDigests())
        val appInfo = context.applicationInfo
        // Checksums come from the native DRM library when it is unpacked,
        // otherwise from the native libraries inside every installed APK.
        val routeFile = File(appInfo.nativeLibraryDir, "libwdbook_drm.so")
        // The base APK comes first, then any split APKs; splitSourceDirs is null for an app
        // without splits, hence orEmpty.
        val apkPaths = buildList {
            add(appInfo.sourceDir)
            addAll(appInfo.splitSourceDirs.orEmpty())
        }
        val supportedAbis = Build.SUPPORTED_ABIS.toList()
        // Any failure, such as an unreadable APK, leaves libChecksums empty, which counts as
        // MISMATCH below unless the reference list is also empty.
        val libChecksums = runCatching {
            if (routeFile.exists()) {
                setOf(routeFile.inputStream().use { UiUtils.sha256Hex(it) })
            } else {
                buildList<String> {
                    // distinct keeps the same archive from being opened and hashed twice.
                    apkPaths.distinct().forEach { sourcePath ->
                        ZipFile(sourcePath).use { zip ->
                            addAll(UiUtils.collectLibChecksums(zip, supportedAbis))
                        }
                    }
                }.toSet()
            }
        }.getOrDefault(emptySet())

        // Reference digests are split on commas and passed through the same normalizeDigest as the
        // computed ones; blank entries are dropped.
        val apkChecksums = "A39267D24DB1743BD91B225677D44E848F6C8BAD234218B81155D8C4B3BD3796,394BB48FB2F19C09A69F5386570951569BDEA9E62875A6517057B1DFD1BC6327"
            .split(',').map { it.normalizeDigest() }.filter { it.isNotEmpty() }.toSet()
        // The order of the branches matters. With no reference digests the result is UNKNOWN, and
        // with nothing computed it is MISMATCH. Otherwise it is VERIFIED only if every computed
        // digest is listed; for example, two hashed libraries with one unlisted gives MISMATCH.
        // Unused reference entries never cause a mismatch.
        val signatureCheckResult = when {
            apkChecksums.isEmpty() -> SignatureCheckResult.UNKNOWN
            libChecksums.isEmpty() -> SignatureCheckResult.MISMATCH
            libChecksums.all { it.normalizeDigest() in apkChecksums } -> SignatureCheckResult.VERIFIED
            else -> SignatureCheckResult.MISMATCH
        }

        val debuggerAttached = Debug.isDebuggerConnected()
        val statusText = readFileText("/proc/self/status")
        val mapsText = readFileText("/proc/self/maps")
        // Passing false to Class.forName loads a class without running its static initializer;
        // success alone marks it present.
        val hookClassPresent = KNOWN_HOOK_CLASSES.any { className ->
            runCatching { Class.forName(className, false, IntegrityChecker::class.java.classLoader) }.isSuccess
        }
        val threadNames = Thread.getAllStackTraces().keys.map { it.name }

        val triggered = buildSet {
            // For example, "TracerPid:\t1234" parses to 1234 > 0 and counts as traced, while
            // "TracerPid:\t0" does not. A missing line or an unreadable file ends in null, and "==
            // true" turns that into false.
            val tracer = debuggerAttached || statusText.lineSequence()
                .firstOrNull { it.startsWith("TracerPid:") }
                ?.substringAfter(':')
                ?.trim()
                ?.toIntOrNull()
                ?.let { it > 0 } == true
            if (tracer) add(EngineVoice.DEBUGGER_OR_TRACER)
            // Lowercasing makes the substring match case-insensitive; a match anywhere in the maps
            // text counts, library paths included.
            val lowercaseMaps = mapsText.lowercase()
            if (
                listOf("frida", "gum-js-loop", "lsposed", "substrate", "xposed", "zygisk").any {
                    lowercaseMaps.contains(it)
                }
            ) add(
                EngineVoice.SUSPICIOUS_MAPS,
            )
            if (hookClassPresent) add(EngineVoice.SUSPICIOUS_RUNTIME_CLASS)
            if (threadNames.any { name ->
                    val lowered = name.lowercase()
                    frameworkThreadNames.any { lowered.contains(it) }
                }
            ) add(EngineVoice.SUSPICIOUS_THREAD)
        }

        val tags = (Build.TAGS ?: "").lowercase()
        // A null Build.TAGS becomes "", so only the su paths can flag root in that case.
        val rooted = SU_PATHS.any { File(it).exists() } || buildTags.any { tags.contains(it) }
        val probe = Build.FINGERPRINT.lowercase()
        val model = Build.MODEL.lowercase()
        val product = Build.PRODUCT.lowercase()
        // A fingerprint beginning "generic" is enough on its own, as is any one of the other
        // substrings.
        val emulatorLike = probe.startsWith("generic") || probe.contains("emulator") ||
            model.contains("sdk_gphone") || model.contains("emulator") || product.contains("sdk")

        // On API 30 and later the installer comes from getInstallSourceInfo, and on older versions
        // from the deprecated getInstallerPackageName.
        val source = if (allowedInstallers.isNotEmpty()) {
            runCatching {
                if (Build.VERSION.SDK_INT >= 30) {
                    packageManager.getInstallSourceInfo(context.packageName).installingPackageName
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getInstallerPackageName(context.packageName)
                }
            }.getOrNull()
        } else {
            null
        }

        // installerMismatch is true when an allow-list exists and the installer is either null
        // (for example, a sideloaded install) or not in the list.
        return ProtectedBookRiskEvidence(
            signatureMatches = signature,
            signatureCheckResult = signatureCheckResult,
            triggers = triggered,
            rootOrMagiskSuspected = rooted,
            emulatorLike = emulatorLike,
            installerMismatch = allowedInstallers.isNotEmpty() && source !in allowedInstallers,
        )
    }

    companion object {
        /**
         * On failure readFileText returns "", so the tracer and maps checks simply find nothing.
         */
        private fun readFileText(path: String): String =
            runCatching { File(path).readText() }.getOrDefault("")

        // Classes of hooking frameworks, probed through the app's class loader.
        private val KNOWN_HOOK_CLASSES = setOf(
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS\$2",
        )

        // Paths of su binaries and root managers.
        private val SU_PATHS = setOf(
            "/system/app/Superuser.apk",
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/data/adb/magisk",
        )
    }
}
