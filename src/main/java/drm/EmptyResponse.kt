package drm

/** A [LicenseResponse] with no artifact of the asked kind, asked for with a reusable local package at hand. */
object EmptyResponse : LicenseResponse
