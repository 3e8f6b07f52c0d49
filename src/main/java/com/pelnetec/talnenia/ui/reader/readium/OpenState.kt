package com.pelnetec.talnenia.ui.reader.readium

/**
 * The steps of opening a book in the reader, from the start of opening to its teardown.
 */
enum class OpenState {
    START_OPEN,
    OPEN_TIMEOUT,
    FIRST_PAGE_LOADED,
    OPEN_FAILED,
    FALLBACK_LEGACY,
    DESTROY,
}
