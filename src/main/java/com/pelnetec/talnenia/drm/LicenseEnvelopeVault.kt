/*
 * Stores license envelopes as files under rootDir, named by a 64-character lowercase hex id. A
 * write goes to a temp file that is flushed and fsynced, then renamed to the final name, and then
 * the directory is synced. stageListener is notified between these steps. A read returns null
 * rather than throwing for a bad id or a missing, empty or oversized file.
 */
package com.pelnetec.talnenia.drm

import java.io.File
import java.io.FileOutputStream

@PublishedApi
internal class LicenseEnvelopeVault(
  private val rootDir: File,
  private val stageListener: (WriteStage) -> Unit = {},
  private val directorySyncer: DrmFileOpener = DrmFileOpener.defaultInstance,
  private val maxEnvelopeSize: Long = 1024L * 1024L
) {
  fun writeEnvelope(opaqueId: String, envelopeBytes: ByteArray) {
    require(OPAQUE_ID_PATTERN.matches(opaqueId)) { "invalid license opaque id" }
    // The size must be from 1 to maxEnvelopeSize, which defaults to 1 MiB.
    require(envelopeBytes.isNotEmpty() && envelopeBytes.size <= maxEnvelopeSize) { "invalid license envelope size" }
    check(rootDir.mkdirs() || rootDir.isDirectory) { "cannot create license vault directory" }
    val finalFile = File(rootDir, opaqueId)
    val tmpFile = File(rootDir, "$opaqueId.tmp")
    // Discards a temp file left by an interrupted earlier write.
    tmpFile.delete()
    try {
      FileOutputStream(tmpFile).use { output ->
        output.write(envelopeBytes)
        output.flush()
        stageListener(WriteStage.TEMP_WRITTEN)
        // Syncing before the rename keeps the committed name from pointing at data that is only
        // partly on disk.
        output.fd.sync()
        stageListener(WriteStage.TEMP_SYNCED)
      }
      stageListener(WriteStage.BEFORE_COMMIT)
      check(tmpFile.renameTo(finalFile)) { "license envelope atomic commit failed" }
      // Syncing the directory makes the rename itself persist.
      directorySyncer.syncDirectory(rootDir)
    } finally {
      // After a successful rename the temp file no longer exists, so this only cleans up after a
      // failure.
      tmpFile.delete()
    }
  }

  fun readEnvelope(opaqueId: String): ByteArray? {
    if (!OPAQUE_ID_PATTERN.matches(opaqueId)) return null
    val file = File(rootDir, opaqueId)
    // The length is checked before reading, so an oversized file is never loaded.
    val size = file.takeIf { it.isFile }?.length() ?: return null
    if (size !in 1L..maxEnvelopeSize) return null
    return runCatching { file.readBytes() }.getOrNull()
  }

  fun deleteEnvelope(opaqueId: String) {
    if (!OPAQUE_ID_PATTERN.matches(opaqueId)) return
    val temp = File(rootDir, "$opaqueId.tmp")
    val committed = File(rootDir, opaqueId)
    var removed = false
    listOf(temp, committed).forEach { file ->
      if (file.exists()) {
        check(file.delete()) { "license envelope delete failed" }
        removed = true
      }
    }
    if (removed) directorySyncer.syncDirectory(rootDir)
  }

  companion object {
    private val OPAQUE_ID_PATTERN = Regex("[0-9a-f]{64}")
  }

}
