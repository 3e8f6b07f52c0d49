/*
 * Shelf entries coded as integers.
 */
package com.pelnetec.talnenia.constants

enum class ShelfItemType(val value: Int) {
    UNKNOWN(0),
    BOOK(1),
    ARCHIVE(2);

    companion object {
        /**
         * Codes other than 1 or 2, including 0 and negatives, map to UNKNOWN.
         */
        fun contentOf(value: Int): ShelfItemType {
            return when (value) {
                1 -> BOOK
                2 -> ARCHIVE
                else -> UNKNOWN
            }
        }
    }

}
