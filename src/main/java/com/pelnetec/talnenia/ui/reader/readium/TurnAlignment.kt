package com.pelnetec.talnenia.ui.reader.readium

/**
 * The alignment check of a page turn: none found, a scroll offset off the page boundary, or a
 * second turn in the same direction from one gesture.
 */
enum class TurnAlignment {
    NONE,
    MISALIGNED,
    DOUBLE_TURN,
}
