/*
 * Derives storage paths by hashing the account scope and the file id into hex SHA-256 names,
 * nesting each file under a per-scope directory.
 */
package com.pelnetec.talnenia.drm

import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * 金鑰庫檔名工具。以 SHA-256 雜湊帳號範圍與檔案 ID —— 敏感值不以明文出現在檔名。
 */
internal object VaultFileNames {

    val USER_DATA_PATTERN =
        Regex("^user_data_(.+)\\.db$")

    fun resolveScopedFile(
        directory: File?,
        accountScope: String,
        fileId: String,
    ): File {
        val scopeKey = hashSegment(accountScope)
        val entryKey = hashSegment(fileId)
        return File(File(directory, scopeKey), entryKey)
    }

    /**
     * 以 SHA-256 雜湊 [value]（先寫入 4-byte 長度），再逐位元組轉為字串並串接。
     * 輸入位元組用畢即清零。
     */
    fun hashSegment(value: String): String {
        val input = value.encodeToByteArray()
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            // The 4-byte big-endian length prefix, for example 00 00 00 05 for "alice", makes the
            // digest differ from a plain hash of the bytes.
            digest.update(ByteBuffer.allocate(Int.SIZE_BYTES).putInt(input.size).array())
            val fullDigest = digest.digest(input)
            // Yields 64 lowercase hex characters.
            fullDigest.joinToString("") { "%02x".format(it) }
        } finally {
            input.fill(0)
        }
    }
}
