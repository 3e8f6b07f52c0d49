/*
 * A data class pairing a repair count with the last ScrollOffsetRepair, or null.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class ReaderScrollOffsetRepairSummary(
    val count: Int,
    val last: ScrollOffsetRepair?,
) {
    companion object {
        @JvmField
        val EMPTY = ReaderScrollOffsetRepairSummary(count = 0, last = null)
    }
}
