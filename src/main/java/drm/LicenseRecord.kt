package drm

/**
 * A licence that is in force: a fresh or cached [license]. [slot] is the server status when a
 * failed request kept the local licence (KEEP_LOCAL), null when the licence is fresh or was cached.
 */
data class LicenseRecord(
    val license: DrmOptions,
    val slot: Int?,
) : RenewOutcome
