/*
 * Validates one license map and builds DrmOptions from it. Checks run in a fixed order: size
 * estimate, map and key types, formatVersion, exact key set, crypto suite, fingerprint and
 * wrapped-key lengths, timestamp ordering, rights keys, then watermark alphabet. The first failing
 * check reports through DrmCrypto.fail or a thrown DrmProtocolException. Values are read after the
 * checks and handed to DrmOptions together with the artifact from createArtifact.
 */
package drm

import app.reporting.TaskHandler

object LicenseParser {
    /**
     * Nineteen names passed to checkKeysExact for the top-level license map.
     */
    val licenseFieldNames = setOf(
        "formatVersion", "environment", "licenseId", "issuedAt", "notBefore", "notAfter",
        "renewAfter", "userId", "keyFingerprint", "resourceId", "artifactId", "releaseId",
        "artifactKind", "keyId", "keyGeneration", "cryptoSuite", "wrappedCek", "rights", "watermarkId",
    )

    fun parseLicense(licenseObj: Any?): DrmOptions {
        // Measured before the type check, so an oversized value is reported as OVERSIZED even when
        // it is not a map.
        val licenseBytes = DrmCrypto.estimateJsonSize(licenseObj)
        if (licenseBytes > 8192) DrmCrypto.fail(DrmErrorCode.OVERSIZED)
        val licenseRecord = licenseObj as? Map<*, *> ?: DrmCrypto.fail(DrmErrorCode.MALFORMED)
        licenseRecord.keys.forEach { if (it !is String) DrmCrypto.fail(DrmErrorCode.MALFORMED) }
        @Suppress("UNCHECKED_CAST")
        val typedLicense = licenseRecord as Map<String, Any?>
        val license = TaskHandler(6, licenseRecord)
        // Checked before the key set, so a license of another format version throws
        // UNKNOWN_CRITICAL with the flag true rather than failing on unexpected keys.
        if (TaskHandler.getBoundedLong(license, "formatVersion", 6) != 2L) {
            throw DrmProtocolException(DrmErrorCode.UNKNOWN_CRITICAL, true)
        }
        license.checkKeysExact(licenseFieldNames)
        val cryptoSuite = license.requireString("cryptoSuite")
        // Only these two suite strings are accepted; any other value is UNKNOWN_CRITICAL.
        if (cryptoSuite != "hpke-p256-hkdfsha256-aes256gcm-v1" && cryptoSuite != "rsa-oaep-sha256-v1") {
            DrmCrypto.fail(DrmErrorCode.UNKNOWN_CRITICAL)
        }
        val keyFingerprint = license.requireString("keyFingerprint")
        // 43 unpadded base64url characters carry 258 bits, which is 32 whole bytes, so both checks
        // must hold together.
        if (keyFingerprint.length != 43 || requireBase64UrlText(keyFingerprint).size != 32) {
            DrmCrypto.fail(DrmErrorCode.MALFORMED)
        }
        val wrappedCek = license.requireString("wrappedCek")
        val wrappedLength = requireBase64UrlText(wrappedCek).size
        // Accepted decoded sizes are exactly 113 bytes, or 256 to 512 bytes inclusive. For
        // example, 255 or 513 bytes fail.
        if (!(wrappedLength == 48 + 65 || wrappedLength in 256..512)) {
            DrmCrypto.fail(DrmErrorCode.MALFORMED)
        }
        val issuedAt = TaskHandler.getBoundedLong(license, "issuedAt", 4)
        val notBefore = TaskHandler.getBoundedLong(license, "notBefore", 4)
        val notAfter = TaskHandler.getBoundedLong(license, "notAfter", 4)
        val renewAfter = TaskHandler.getBoundedLong(license, "renewAfter", 4)
        // notAfter must be strictly later than notBefore, and renewAfter may equal but not exceed
        // notAfter. With notBefore 100, a notAfter of 100 fails, while notAfter 200 with
        // renewAfter 200 passes.
        if (notAfter <= notBefore || renewAfter > notAfter) DrmCrypto.fail(DrmErrorCode.OUT_OF_RANGE)
        val rightsObject = typedLicense["rights"] as? Map<*, *> ?: DrmCrypto.fail(DrmErrorCode.MALFORMED)
        rightsObject.keys.forEach { if (it !is String) DrmCrypto.fail(DrmErrorCode.MALFORMED) }
        val rights = TaskHandler(6, rightsObject)
        // The rights map must hold exactly the tts and copyLimit keys.
        rights.checkKeysExact(setOf("tts", "copyLimit"))
        val watermarkId = license.requireString("watermarkId")
        // Sixteen characters drawn from digits and uppercase letters other than I, L, O and U.
        if (watermarkId.length != 16 || !watermarkId.all { it in "0123456789ABCDEFGHJKMNPQRSTVWXYZ" }) {
            DrmCrypto.fail(DrmErrorCode.MALFORMED)
        }
        val artifact = license.createArtifact()
        val licenseId = license.requireString("licenseId")
        val userId = license.requireString("userId")
        val tts = rights.getBoolean("tts")
        val copyLimit = TaskHandler.getBoundedLong(rights, "copyLimit", 6)
        // Argument order must follow the DrmOptions constructor; rights are packed as copyLimit
        // first, then tts.
        return DrmOptions(
            artifact,
            licenseId,
            userId,
            keyFingerprint,
            cryptoSuite,
            issuedAt,
            notBefore,
            notAfter,
            renewAfter,
            DrmContentRights(copyLimit, tts),
            watermarkId,
            wrappedCek,
        )
    }
}
