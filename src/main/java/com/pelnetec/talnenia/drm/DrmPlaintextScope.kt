/*
 * Immutable value. withAuthorization returns a copy that changes only authorization and keeps the
 * identity fields and generation.
 */
package com.pelnetec.talnenia.drm

/** 冻结到一次明文打开的 DRM 身份，可再绑定授权。 */
internal data class DrmPlaintextScope(
    val userId: String,
    val resourceId: String,
    val kind: String,
    val artifactId: String,
    val generation: Long,
    val authorization: DrmPlaintextAuthorization?,
) {
    fun withAuthorization(authorization: DrmPlaintextAuthorization?): DrmPlaintextScope =
        copy(authorization = authorization)
}
