package com.pelnetec.talnenia.ui.reader.readium

/**
 * The kind of a reader decoration; the navigators map each kind to its decoration style.
 */
enum class DecorationKind {
    HIGHLIGHT,
    UNDERLINE,
    NOTE_FLAG,
    SEARCH_HIGHLIGHT,
    COLOR_OVERLAY,
}
