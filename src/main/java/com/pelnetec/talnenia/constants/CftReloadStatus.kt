/*
 * Reload outcome by Long code: success covers Updated and Unchanged, but only Updated counts as a
 * change.
 */
package com.pelnetec.talnenia.constants

enum class CftReloadStatus(val value: Long) {
    Updated(1), Unchanged(2), Failed(3);

    val isSuccess: Boolean get() = value == 1L || value == 2L
    val isUpdated: Boolean get() = value == 1L

    companion object {
        /**
         * Any code but 1 or 2, such as 0, becomes Failed.
         */
        fun contentOf(value: Long): CftReloadStatus {
            return when (value) {
                1L -> Updated
                2L -> Unchanged
                else -> Failed
            }
        }
    }
}
