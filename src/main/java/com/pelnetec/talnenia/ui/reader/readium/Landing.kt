/*
 * Holds the landing target: href and offset, reconcile level, optional position, and page index
 * and count.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class Landing(
    val targetOffset: Int,
    val targetHref: String,
    val reconcile: LocatorSupportLevel,
    val position: ReadiumBookmarkPagePosition?,
    val windowSource: String?,
    val pageIndex: Int,
    val pageCount: Int,
) {
    /**
     * Character bounds use the position's word offsets only under CHAR_WINDOW; otherwise, or when
     * an offset is missing, they are -1.
     */
    val charStart: Int get() = position?.firstWordOffset?.takeIf { reconcile == LocatorSupportLevel.CHAR_WINDOW } ?: -1
    val charEnd: Int get() = position?.lastWordOffset?.takeIf { reconcile == LocatorSupportLevel.CHAR_WINDOW } ?: -1
}
