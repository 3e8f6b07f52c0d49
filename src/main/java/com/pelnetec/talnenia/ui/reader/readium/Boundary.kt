package com.pelnetec.talnenia.ui.reader.readium

/**
 * One end of a range in the reader: its start or its end.
 */
enum class Boundary {
    START,
    END,
}
