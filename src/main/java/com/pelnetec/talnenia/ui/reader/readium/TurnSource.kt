package com.pelnetec.talnenia.ui.reader.readium

/**
 * What a page turn is charged to: a user gesture, a programmatic move, or neither.
 */
enum class TurnSource {
    GESTURE,
    PROGRAMMATIC,
    UNATTRIBUTED,
}
