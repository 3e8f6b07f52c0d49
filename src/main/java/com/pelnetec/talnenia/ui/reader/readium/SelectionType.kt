package com.pelnetec.talnenia.ui.reader.readium

/**
 * What a selection in the reader holds: text, only an image, or nothing because it was cancelled.
 */
enum class SelectionType {
    TEXT,
    IMAGE_ONLY,
    CANCELLED,
}
