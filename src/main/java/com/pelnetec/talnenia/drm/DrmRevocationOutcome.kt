/*
 * Carries a revocation's ticket, errno, reason and optional removed file id.
 */
package com.pelnetec.talnenia.drm

import drm.UserResourceRef

internal data class DrmRevocationOutcome(
    val ticket: UserResourceRef,
    val errno: Int,
    val reason: DiagnosticReason,
    val removedFileId: String?,
)
