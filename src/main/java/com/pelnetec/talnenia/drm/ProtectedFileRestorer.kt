/*
 * Restores a locally stored protected artifact for one user, book and format, returning null
 * whenever a check fails. The record must pass verifyToken. When an artifact id is expected, the
 * proof's blob id must match it and the backup must resolve to the proof's path in the working
 * directory. These checks come before the collector call, so a failed check never reaches it.
 */
package com.pelnetec.talnenia.drm

import java.io.File

import app.holder.AppStateHolder
import entity.store.serializers.LicenseType

internal class ProtectedFileRestorer(
    private val owner: LicenseVault,
    private val userID: String,
    private val bookCode: String,
    private val format: LicenseType,
    private val verifyToken: (ArtifactRecord) -> Boolean,
    private val expectedArtifactId: String?,
) : () -> ArtifactRecord? {
    override fun invoke(): ArtifactRecord? {
        val appOwner = owner.owner as AppStateHolder
        val local = appOwner.provider(userID, bookCode, format)
        if (local == null) return null
        val workDir = local.workingDirectory
        val staged = local.backup
        if (!verifyToken(local)) return null
        if (expectedArtifactId != null) {
            val proof = local.proof
            if (proof == null || proof.envelope.metadata.blobId != expectedArtifactId ||
                staged.canonicalFile != File(workDir, proof.href).canonicalFile
            ) return null
        }
        val acquire = appOwner.collector(
            DrmLicenseRequest(userID, bookCode, format, expectedArtifactId, local),
        ) as Boolean
        // If an artifact id is expected, a failed acquisition aborts; without one, the code goes
        // on to clean up.
        if (expectedArtifactId != null && !acquire) return null
        if (!acquire) {
            // The staged file is deleted only if it sits directly in the working directory; a file
            // that fails to delete and still exists throws.
            if (staged.parentFile?.canonicalFile != workDir.canonicalFile) return null
            if (!staged.delete() && staged.exists()) error("受保护文件清理失败")
            local.rootDirectory?.let { extra ->
                // 仅清理位于工作目录下的附加文件
                if (extra.parentFile?.canonicalFile == workDir.canonicalFile) {
                    check(extra.delete() || !extra.exists())
                }
            }
        }
        // Reached after a successful acquisition or a finished cleanup, and before the record is
        // committed and returned.
        appOwner.interval(userID, bookCode, format)
        local.onCommit()
        return local
    }
}
