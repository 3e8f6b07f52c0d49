/*
 * Carries the details of a failed open. When openCause is omitted, INVALID maps to FILE_INVALID,
 * NEED_UPGRADE maps to NEED_UPGRADE, and any other format maps to LICENSE_UNAVAILABLE.
 */
package com.pelnetec.talnenia.drm

import app.epub.util.DrmFormat

/**
 * DRM 开书失败，携带格式、失败阶段、错误码、开书失败原因与诊断原因。
 *
 * 未指定 openCause 时按格式推断。
 */
internal class DrmOpenException(
    val format: DrmFormat,
    val stage: String = "parse",
    val code: Int = -2,
    val openCause: DrmFailureReason = when (format) {
        DrmFormat.INVALID -> DrmFailureReason.FILE_INVALID
        DrmFormat.NEED_UPGRADE -> DrmFailureReason.NEED_UPGRADE
        else -> DrmFailureReason.LICENSE_UNAVAILABLE
    },
    val reason: DiagnosticReason? = null,
) : Exception("DRM 开书失败")
