package com.pelnetec.talnenia.ui.reader.readium

/**
 * Snapshot of a reading position.
 *
 * @param resourceId Resource the position belongs to
 * @param index Spine resource index
 * @param isFixed Whether this position was saved in fixed/pager mode
 */
class ReadingPosition(
    val resourceId: String,
    fileId: String,
    val progression: Float,
    val index: Int,
    val isFixed: Boolean,
)
