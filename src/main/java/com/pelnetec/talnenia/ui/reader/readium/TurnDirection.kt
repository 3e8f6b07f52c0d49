package com.pelnetec.talnenia.ui.reader.readium

/**
 * Which way a page turn goes, if at all.
 */
enum class TurnDirection {
    NONE,
    GO_FORWARD,
    GO_BACKWARD,
}
