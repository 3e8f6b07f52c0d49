package com.pelnetec.talnenia.ui.reader.readium

/**
 * What to do after one location-change event: whether to clear the selection and
 * which move, if any, to replay.
 */
data class LocationChangeDecision(
    val shouldClearSelection: Boolean,
    val replayMove: Pair<Int, Int>?,
)
