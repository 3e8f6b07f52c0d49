package com.pelnetec.talnenia.ui.reader.readium

/** The outcome of reading one entry of the book archive. */
sealed class ReadResult {
    /** The entry is absent, unreadable, or larger than the limit. */
    object Missing : ReadResult()

    /** The read was stopped (the book became unavailable or the caller said stop). */
    object Skipped : ReadResult()

    /** The entry's bytes, decrypted where the book is encrypted. */
    class ReadSuccess(val bytes: ByteArray) : ReadResult()
}
