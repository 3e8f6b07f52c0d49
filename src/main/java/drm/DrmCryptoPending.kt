package drm

import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.LicenseVault
import app.holder.StateHolder
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Members of DrmCrypto that nothing in the app calls; moved out unchanged: they need classes that exist
 * nowhere (app.holder.StateHolder, a TelemetrySession with chunk fields, DrmLicenseManager.installIdSource).
 */
private object DrmCryptoPending {

    // Parses the fixed-size segment header and checks it against the descriptor and the actual file size
    fun parseHeader(bytes: ByteArray, actualSize: Long, descriptor: DrmDescriptor, expectedEntry: DrmDescriptorEntry): TelemetrySession {
        // Header layout is magic 4, version 1, chunk size 4, chunk count 4, nonce prefix 8 and
        // plain length 8 bytes, 29 in total, all big-endian.
        if (bytes.size < HEADER_SIZE || actualSize < HEADER_SIZE) fail(DrmErrorCode.MALFORMED)
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN)
        val magic = ByteArray(4); buffer.get(magic)
        if (!magic.contentEquals(SEGMENT_MAGIC.toByteArray(jw.c_2.d))) fail(DrmErrorCode.MALFORMED)
        // Only format version 1 is accepted; any other version is treated as an unknown critical
        // field rather than as malformed.
        if ((buffer.get().toInt() and 0xFF) != 1) fail(DrmErrorCode.UNKNOWN_CRITICAL)
        // Both counts are unsigned 32-bit values, so they are masked into a Long to avoid negative
        // numbers.
        val chunkSize = buffer.int.toLong() and 0xFFFF_FFFFL
        val chunkCount = buffer.int.toLong() and 0xFFFF_FFFFL
        val noncePrefix = ByteArray(8); buffer.get(noncePrefix)
        val plainLength = buffer.long
        // Chunks range from 4 KiB to 8 MiB, and the plain length is capped at 2^53-1.
        if (chunkSize !in 4_096L..8_388_608L || chunkCount !in 1L..4_294_967_295L || plainLength !in 0L..9_007_199_254_740_991L) fail(DrmErrorCode.OUT_OF_RANGE)
        // The chunk count must equal ceil(plainLength / chunkSize); 10000 bytes in 4096-byte
        // chunks gives 2 + 1 = 3 chunks.
        if ((plainLength / chunkSize) + (if (plainLength % chunkSize == 0L) 0L else 1L) != chunkCount) fail(DrmErrorCode.MISMATCH)
        // Each chunk carries a 16-byte tag, so the file size is 29 + plainLength + 16 *
        // chunkCount; 10000 bytes in 3 chunks gives 10077.
        if (chunkSize != descriptor.chunkSize || chunkCount != expectedEntry.chunkCount || plainLength != expectedEntry.plainLength || HEADER_SIZE + plainLength + AES_GCM_TAG_SIZE * chunkCount != actualSize) fail(DrmErrorCode.MISMATCH)
        return TelemetrySession(chunkSize.toInt(), chunkCount, plainLength, noncePrefix)
    }

    fun getRecordStore(context: APP, installIdSource: () -> String, bindingSecretSource: () -> ByteArray?): DrmLicenseManager {
        return synchronized(DrmLicenseManager.sharedCache) {
            // Canonical paths let different spellings of one directory share a cache entry.
            val safeRoot = context.getNoBackupFilesDir().canonicalFile
            val cacheKey = "${context.getPackageName()}:${safeRoot.path}"
            DrmLicenseManager.sharedCache.getOrPut(cacheKey) {
                DrmLicenseManager(
                    StateHolder(safeRoot, context.getPackageName(),
                        LicenseVault(3, "talnenia_drm_v2_record_v1"), 10), bindingSecretSource)
            }.also { it.installIdSource = installIdSource }
        }
    }
}
