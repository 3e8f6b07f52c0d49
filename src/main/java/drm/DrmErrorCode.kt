package drm

/**
 * Why a DRM document (licence, envelope, encryption.xml, canonical JSON) was refused; [code] is
 * the value reported as a send outcome's reject reason.
 */
enum class DrmErrorCode(val code: String) {
    MALFORMED("malformed"),
    MISMATCH("mismatch"),
    OVERSIZED("oversized"),
    OUT_OF_RANGE("out_of_range"),
    DUPLICATE("duplicate"),
    UNKNOWN_CRITICAL("unknown_critical"),
}
