package drm

/**
 * How a book file is to be opened: as plain content, through the decrypting feed, or not at all
 * with the reason why.
 */
enum class DrmOpenDecision {
    OPEN_PLAIN,
    DECRYPT_FEED,
    FAIL_MISSING_DRM_SESSION,
    FAIL_INVALID_CONTAINER,
    FAIL_NEED_UPGRADE,
}
