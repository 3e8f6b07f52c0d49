package drm

/** A [LicenseResponse] with the one artifact of the asked kind that the manifest lists. */
class SuccessResponse(val artifact: DrmArtifact) : LicenseResponse
