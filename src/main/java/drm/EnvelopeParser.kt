/*
 * Parses a JSON envelope into a map with string keys and passes its seven field names to
 * checkKeysPresent. It then parses the nested license through LicenseParser. The envelope's
 * licenseId and four timestamps must match the license before the license and the renewed flag are
 * returned.
 */
package drm

import app.holder2.DelegatingWrapper
import app.reporting.TaskHandler

object EnvelopeParser {
    /**
     * Order must match the license values zipped with it in parseEnvelope: issuedAt, notBefore,
     * notAfter, renewAfter.
     */
    val timestampFields = listOf("issuedAt", "notBefore", "notAfter", "renewAfter")

    fun parseEnvelope(bytes: ByteArray): DelegatingWrapper {
        val rawObject = DrmCrypto.parseJsonMap(65536, bytes)
        val envelopeRecord = rawObject as? Map<*, *> ?: DrmCrypto.fail(DrmErrorCode.MALFORMED)
        envelopeRecord.keys.forEach { if (it !is String) DrmCrypto.fail(DrmErrorCode.MALFORMED) }
        @Suppress("UNCHECKED_CAST")
        val typedEnvelope = envelopeRecord as Map<String, Any?>
        val envelope = TaskHandler(6, envelopeRecord)
        val envelopeFields = listOf("licenseId", "license", "renewed") + timestampFields
        envelope.checkKeysPresent(envelopeFields.toSet())
        val license = LicenseParser.parseLicense(typedEnvelope["license"])
        if (envelope.requireString("licenseId") != license.licenseId) DrmCrypto.fail(DrmErrorCode.MISMATCH)
        // Each envelope timestamp is integer-divided by 1000 before comparison. An envelope
        // issuedAt of 5000123 therefore matches a license issuedAt of 5000, and so does any value
        // from 5000000 to 5000999.
        timestampFields.zip(listOf(license.issuedAt, license.notBefore, license.notAfter, license.renewAfter)).forEach { (field, expected) ->
            if (TaskHandler.getBoundedLong(envelope, field, 6) / 1000 != expected) DrmCrypto.fail(DrmErrorCode.MISMATCH)
        }
        return DelegatingWrapper(license, envelope.getBoolean("renewed"), 1)
    }
}
