package drm

import app.reporting.TaskHandler

/**
 * Reads an artifact's descriptor from a manifest entry: the fields the stored descriptor record holds
 * (the artifact's identity, the fixed content algorithm and key derivation, the chunk size and the
 * entries). A descriptor of another shape is refused as the other DRM documents are.
 */
object DescriptorParser {
    private val keys = setOf(
        "descriptorId", "environment", "resourceId", "artifactId", "releaseId", "artifactKind", "keyId",
        "keyGeneration", "contentAlgorithm", "contentKdf", "containerRecordVersion", "chunkSize", "createdAt", "entries",
    )
    private val entryKeys = setOf("path", "chunkCount", "plainLength", "aadContextHash", "cipherDigest")

    fun parse(value: Any?): DrmDescriptor {
        val descriptor = TaskHandler(6, fields(value))
        descriptor.checkKeysExact(keys)
        descriptor.checkEquals("aes-256-gcm", "contentAlgorithm")
        descriptor.checkEquals("hkdf-sha256", "contentKdf")
        descriptor.checkEquals(1L, "containerRecordVersion")
        val identity = descriptor.readLicenseKeyInfo()
        val chunkSize = descriptor.requireLong(4096L, 8388608L, "chunkSize").toInt()
        val list = descriptor.requireList("entries")
        if (list.isEmpty()) DrmCrypto.fail(DrmErrorCode.MALFORMED)
        if (list.size > 10000) DrmCrypto.fail(DrmErrorCode.OVERSIZED)
        val entries = ArrayList<DrmDescriptorEntry>(list.size)
        for (item in list) {
            val entry = TaskHandler(6, fields(item))
            entry.checkKeysExact(entryKeys)
            entries += DrmDescriptorEntry(
                entry.requireString("path"),
                entry.requireLong(1L, 4294967295L, "chunkCount"),
                entry.requireLong(key = "plainLength"),
                entry.requireHexDigest("aadContextHash"),
                entry.requireHexDigest("cipherDigest"),
            )
        }
        DrmCrypto.checkNoDuplicates(entries.map { it.path }, false)
        return DrmDescriptor(identity, entries, chunkSize, descriptor.requireString("descriptorId"), descriptor.requireLong(key = "createdAt"))
    }

    private fun fields(value: Any?): Map<*, *> {
        if (value !is Map<*, *> || value.keys.any { it !is String }) DrmCrypto.fail(DrmErrorCode.MALFORMED)
        return value
    }
}
