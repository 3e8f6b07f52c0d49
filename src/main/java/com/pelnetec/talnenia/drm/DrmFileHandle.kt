/*
 * Holds an opened DRM stream tied to one descriptor and one file version, and hands that stream
 * out at most once. verifyHandle rechecks the descriptor and the version. takeHandle passes
 * ownership to the caller, and after that close leaves the stream open. All three methods
 * synchronize on the handle.
 */
package com.pelnetec.talnenia.drm

import drm.DrmDescriptor
import java.io.File

internal class DrmFileHandle(
    private val file: File,
    private val stream: ParseInput,
    private val expected: DrmDescriptor,
    private val expectedValue: FileVersion,
    private val verifier: LicenseVault,
) : AutoCloseable {
    private var transferred = false
    private var closed = false

    /** 句柄未关闭、文件描述符有效且文件版本与预期一致时返回 true。 */
    @Synchronized
    fun verifyHandle(): Boolean {
        // An exception thrown while reading the version counts as a failed check and does not
        // propagate.
        return !closed && runCatching {
            stream.file.fd.valid() && verifier.versionReader(file, stream.file.fd) == expectedValue
        }.getOrElse { false }
    }

    @Synchronized
    fun takeHandle(expected: DrmDescriptor): ParseInput {
        require(expected == this.expected) { "DRM 索引与描述符不绑定" }
        // The stream can be taken once only: a second takeHandle call fails because transferred is
        // already true.
        check(!transferred && verifyHandle()) { "DRM 文件已变化或句柄已转移" }
        transferred = true
        return stream
    }

    @Synchronized
    override fun close() {
        // After a transfer the caller owns the stream, so it stays open and closed stays false.
        if (!closed && !transferred) {
            closed = true
            stream.file.close()
        }
    }
}
