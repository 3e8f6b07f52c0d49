package com.pelnetec.talnenia.ui.reader.readium

/**
 * What to do with a highlight to show: give up, fall back to its chapter, or show the hit.
 */
enum class HighlightAction {
    GIVE_UP,
    FALLBACK_CHAPTER,
    HIGHLIGHT_HIT,
}
