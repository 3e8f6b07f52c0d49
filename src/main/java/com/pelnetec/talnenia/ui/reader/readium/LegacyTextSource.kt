package com.pelnetec.talnenia.ui.reader.readium

/** Where one legacy text read was served from. */
enum class LegacyTextSource {
    /** The book was closed or unavailable; no text. */
    UNAVAILABLE,

    /** The parsed chapter text was already cached. */
    CACHE,

    /** The chapter was read from the archive (decrypted where needed) and parsed. */
    DECRYPT,
}
