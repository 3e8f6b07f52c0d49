package com.pelnetec.talnenia.drm

import app.reader5.ReaderContentRights

/** 一次 DRM 明文打开所绑定的授权：许可证 ID 与阅读权限。 */
internal data class DrmPlaintextAuthorization(
    val licenseId: String,
    val rights: ReaderContentRights,
)
