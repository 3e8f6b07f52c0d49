/*
 * Validates a JSON manifest and builds a DrmManifest, stopping through fail with a DrmErrorCode at
 * the first deviation. The raw tree is first scanned for restricted key names. Then the root, each
 * artifact with its release and descriptor, the optional download URL pair and the profile pin are
 * checked in turn. asJsonMap guards every object read, so later lookups see string keys.
 */
package drm

import java.net.URI
import java.util.regex.Pattern
import app.reporting.TaskHandler as JsonObjectReader
import model.DrmManifest

internal object ManifestParser {
    private val artifactKeys = setOf("artifactId", "artifactKind", "release", "sizeBytes", "chunkSize", "digestSha256", "descriptor", "downloadUrl", "downloadUrlExpireAt")
    private val restrictedKeys = setOf("objectPath", "wrappedCek", "fileId", "encryptionKey")
    fun parse(resourceId: String, bytes: ByteArray): DrmManifest {
        // 清单大小上限 10 MiB
        val root = DrmCrypto.parseJsonMap(10485760, bytes)
        // This scan runs before any field is read, so a restricted key nested anywhere, even
        // inside the descriptor, stops parsing.
        root.checkRestrictedKeys()
        val rootFields = root.asJsonMap()
        val rootObject = JsonObjectReader(6, rootFields)
        rootObject.checkKeysPresent(setOf("resourceId", "artifacts", "profilePin"))
        // The document's resourceId must equal the one the caller asked for.
        if (rootObject.getNonEmptyString("resourceId") != resourceId) fail(DrmErrorCode.MISMATCH)
        val list = rootObject.getList("artifacts")
        // Only one or two artifacts are accepted; an empty list counts as malformed.
        if (list.isEmpty() || list.size > 2) fail(DrmErrorCode.MALFORMED)
        val artifacts = list.map { value ->
            val fields = value.asJsonMap()
            val node = JsonObjectReader(6, fields)
            node.checkKeysPresent(artifactKeys)
            val releaseFields = fields["release"].asJsonMap()
            val release = JsonObjectReader(6, releaseFields)
            release.checkKeysPresent(setOf("releaseId", "drmProfile", "contentFormatVersion", "activateTime"))
            release.checkEquals("wd-drm-1-v1", "drmProfile")
            if (release.getBoundedLong("contentFormatVersion", 6) != 1L) throw DrmProtocolException(DrmErrorCode.UNKNOWN_CRITICAL, true)
            val descriptor = DescriptorParser.parse(fields["descriptor"])
            // The descriptor's identity and chunk size must agree with the enclosing artifact and
            // release fields. For example, a descriptor chunkSize of 65536 against a manifest
            // chunkSize of 65537 fails with MISMATCH.
            if (descriptor.identity.resourceId != resourceId || descriptor.identity.artifactId != node.getNonEmptyString("artifactId") || descriptor.identity.artifactKind != node.getNonEmptyString("artifactKind") || descriptor.identity.releaseId != release.getNonEmptyString("releaseId") || descriptor.chunkSize.toLong() != node.getBoundedLong("chunkSize", 6)) fail(DrmErrorCode.MISMATCH)
            // Each value is read only when its key is present and non-null. Exactly both or
            // neither must be given.
            val url = fields["downloadUrl"]?.let { node.getNonEmptyString("downloadUrl") }
            val expiry = fields["downloadUrlExpireAt"]?.let { node.getBoundedLong("downloadUrlExpireAt", 6) }
            if ((url == null) != (expiry == null)) fail(DrmErrorCode.MALFORMED)
            if (url != null) {
                val uri = try { URI(url) } catch (e: Exception) { fail(DrmErrorCode.MALFORMED) }
                if (uri.scheme != "https" || uri.host.isNullOrEmpty() || uri.userInfo != null || uri.fragment != null) fail(DrmErrorCode.MALFORMED)
            }
            // A present activateTime is read only to validate it; the value is discarded.
            releaseFields["activateTime"]?.let { release.getBoundedLong("activateTime", 6) }
            DrmArtifact(descriptor, node.getBoundedLong("sizeBytes", 6), node.getNonEmptyString("artifactId"), node.getSha256Hex("digestSha256"), null)
        }
        // With two artifacts of the same kind the distinct count is 1, not 2, so the duplicate is
        // caught.
        if (artifacts.map { it.descriptor.identity.artifactKind }.distinct().size != artifacts.size ||
            artifacts.map { it.descriptor.identity.artifactId }.distinct().size != artifacts.size) fail(DrmErrorCode.DUPLICATE)
        val profilePin = rootFields["profilePin"]?.let {
            val pin = JsonObjectReader(6, it.asJsonMap())
            pin.checkKeysExact(setOf("profile", "notAfter", "decisionRef"))
            val ref = pin.getNonEmptyString("decisionRef")
            // decisionRef must be an uppercase-led tag of letters, digits and dashes, then a
            // slash, a 4-2-2 digit date, another slash, and # followed by digits.
            if (!Pattern.compile("[A-Z][A-Z0-9-]*/\\d{4}-\\d{2}-\\d{2}/#\\d+").matcher(ref).matches()) fail(DrmErrorCode.MALFORMED)
            DrmProfilePin(pin.getNonEmptyString("profile"), pin.getBoundedLong("notAfter", 6), ref)
        }
        return DrmManifest(resourceId, artifacts, profilePin)
    }
    /** 必须是键全为字符串的 JSON 对象。 */
    @Suppress("UNCHECKED_CAST")
    private fun Any?.asJsonMap(): Map<String, Any?> {
        if (this !is Map<*, *>) fail(DrmErrorCode.MALFORMED)
        // Non-string keys are rejected before the unchecked cast would hide them.
        if (keys.any { it !is String }) fail(DrmErrorCode.MALFORMED)
        return this as Map<String, Any?>
    }
    /** 任何层级出现密钥相关字段都视为未知的关键字段。 */
    private fun Any?.checkRestrictedKeys() {
        // Map values and list items are walked recursively; any other value ends the walk.
        if (this is Map<*, *>) forEach { (key, value) ->
            if (key in restrictedKeys) fail(DrmErrorCode.UNKNOWN_CRITICAL)
            value.checkRestrictedKeys()
        } else if (this is List<*>) forEach { it.checkRestrictedKeys() }
    }
}
