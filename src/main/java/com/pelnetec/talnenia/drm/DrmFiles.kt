package com.pelnetec.talnenia.drm

import app.epub.util.DrmFormat
import drm.DrmDescriptor
import java.io.File
import java.util.zip.ZipFile

/** Names of the per-account DRM files. */
object DrmFiles {

    /**
     * The licence file name for [fileId] under [accountScope]: SHA-256 over both, each with its
     * 4-byte length in front, as 64 lowercase hex digits (the same value as
     * WdrmFileUtils.deriveFileTag).
     */
    @JvmStatic
    fun licenseKey(accountScope: String, fileId: String): String = DrmHashes.hexDigest(accountScope, fileId)

    /**
     * What [file] is, by its package markers, in WdrmFileUtils.inspectFile's shape (format, details,
     * open handle). A v2 package (META-INF/wdrm.json, or a [descriptor] given) needs its manifest
     * verified against the descriptor; that check (WdrmFileUtils) is not in the build, so a v2
     * package is never reported as WDRM_V2 here but as INVALID. META-INF/encryption marks a v1
     * package; anything else that opens as a zip is PLAIN, and a file that does not is INVALID.
     * [openAsWdrm] is not used: no handle is opened.
     */
    @JvmStatic
    fun inspect(file: File, descriptor: DrmDescriptor?, openAsWdrm: Any?): Triple<DrmFormat, Map<String, Any?>, Any?> {
        val details = LinkedHashMap<String, Any?>()
        val format = try {
            ZipFile(file).use { zip ->
                val hasManifest = zip.getEntry("META-INF/wdrm.json") != null
                details["b_wdrm"] = hasManifest
                details["b_encryption_xml"] = zip.getEntry("META-INF/encryption.xml") != null
                val hasV1Marker = zip.getEntry("META-INF/encryption") != null
                details["b_v1_marker"] = hasV1Marker
                when {
                    descriptor == null && hasManifest -> "v2_missing_record" to DrmFormat.INVALID
                    descriptor != null -> "v2_unverified" to DrmFormat.INVALID
                    hasV1Marker -> "v1_marker" to DrmFormat.LEGACY_V1
                    else -> "plain" to DrmFormat.PLAIN
                }
            }
        } catch (e: Exception) {
            "unreadable" to DrmFormat.INVALID
        }
        details["e_reason"] = format.first
        return Triple(format.second, details, null)
    }
}
