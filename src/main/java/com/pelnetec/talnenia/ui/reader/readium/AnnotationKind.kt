package com.pelnetec.talnenia.ui.reader.readium

/**
 * How an annotation is drawn on the page.
 */
enum class AnnotationKind {
    HIGHLIGHT,
    UNDERLINE,
    NOTE_FLAG,
    SEARCH_HIGHLIGHT,
    COLOR_OVERLAY,
}
