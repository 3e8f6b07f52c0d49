package com.pelnetec.talnenia.drm

import core.BookFileDescriptor
import java.io.File

internal class BookFileValidator(
    private val file: File,
    private val slot: File,
    private val stored: BookFileDescriptor,
    private val verifier: PayloadVerifier?,
) {
    /**
     * When a verifier is given it alone decides, and the size check is skipped.
     */
    fun isComplete(): Boolean =
        if (verifier != null) {
            verifier.isComplete()
        } else {
            // Without a verifier only the file size is compared with the stored descriptor.
            file.isFile && file.length() == stored.payloadSize
        }
}
