/*
 * Bundles an open file with its parsed zip entries and a validation time.
 */
package com.pelnetec.talnenia.drm

import drm.DrmZipEntry
import java.io.RandomAccessFile

internal data class Input(
    val file: RandomAccessFile,
    val entries: List<DrmZipEntry>,
    val validationMs: Long,
)
