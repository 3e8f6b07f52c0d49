package drm

/**
 * A parsed v2 licence (see LicenseParser): the artifact it unlocks, its owner and device key,
 * its validity window in epoch seconds, the rights it grants and the content key wrapped for the
 * device ([encodedKey], base64url).
 */
data class DrmOptions(
    val identity: DrmArtifactIdentity,
    val licenseId: String,
    val userId: String,
    val keyFingerprint: String,
    val scheme: String,
    val issuedAt: Long,
    val notBefore: Long,
    val notAfter: Long,
    val renewAfter: Long,
    val rights: DrmContentRights,
    val watermarkId: String,
    val encodedKey: String,
) {
    /** The artifact the content key is bound to. */
    val target: DrmArtifactIdentity get() = identity

    val keyId: String get() = identity.keyId

    val keyVersion: Long get() = identity.keyGeneration

    /** From this time (epoch seconds) on the licence should be renewed. */
    val dueAtSec: Long get() = renewAfter

    /** The licence is no longer valid from this time (epoch seconds). */
    val expiresAt: Long get() = notAfter
}
