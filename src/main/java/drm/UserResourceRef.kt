package drm

/**
 * A ticket for one user's DRM resource, taken at the user's session epoch ([version]). It stays
 * valid only while the same user and epoch are current (see [TrialGate.runIfTicketValid]);
 * [contextKey] is the optional context the ticket was issued for.
 */
data class UserResourceRef(
    @JvmField val userId: String,
    @JvmField val version: Long,
    @JvmField val resourceId: String,
    @JvmField val kind: String,
    @JvmField val artifactId: String,
    @JvmField val contextKey: String?,
) {
    val user: String get() = userId
    val id: String get() = userId
}
