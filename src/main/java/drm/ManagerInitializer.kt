package drm

/**
 * Builds the lazily created parts of a [DrmLicenseManager]; [kind] picks which. Kind 2 is the
 * licence-renewal client (`lazyCache`), which DrmRenewScheduler asks for a renewed licence.
 */
class ManagerInitializer(val manager: DrmLicenseManager, val kind: Int) : () -> LicenseRenewalClient {
    override fun invoke(): LicenseRenewalClient = when (kind) {
        2 -> LicenseRenewalClient(manager)
        else -> throw IllegalArgumentException("Unknown DrmLicenseManager part: $kind")
    }
}
