package drm

/** The answer to a licence fetch or renewal: a [LicenseRecord], [RenewSkipped] or a [FailureResult]. */
interface RenewOutcome
