package com.pelnetec.talnenia.drm

/** Names of the per-account DRM files. */
object DrmFiles {

    /**
     * The licence file name for [fileId] under [accountScope]: SHA-256 over both, each with its
     * 4-byte length in front, as 64 lowercase hex digits (the same value as
     * WdrmFileUtils.deriveFileTag).
     */
    @JvmStatic
    fun licenseKey(accountScope: String, fileId: String): String = DrmHashes.hexDigest(accountScope, fileId)
}
