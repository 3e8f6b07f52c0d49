package drm

/**
 * Asks the licence server to renew a stored v2 licence (and, for DrmLicenseDownloader, for a new one). The request (a fresh key agreement
 * and the server's wrapped licence key, drm/FetchRepository) is not in the build, so a renewal
 * fails with an IllegalStateException: no stored licence is extended and nothing is granted here.
 */
class LicenseRenewalClient(val manager: DrmLicenseManager) {

    /**
     * Renews the licence of [userId] for [descriptor]. [currentUser] gives the signed-in user; when
     * it is no longer [userId] the renewal is skipped ([RenewSkipped]), as the server client does.
     */
    suspend fun getOrFetch(userId: String, descriptor: DrmDescriptor, currentUser: Function0<*>): RenewOutcome {
        if (currentUser.invoke() != userId) return RenewSkipped
        throw IllegalStateException("licence renewal client not available (drm/FetchRepository is not in the build)")
    }
}
