package drm

/**
 * Answer to one DRM artifact/licence request; callers tell the kinds apart by type
 * ([CodeOnly]: only a response code, [Flagged]: a code and an enabled flag).
 */
interface LicenseResponse
