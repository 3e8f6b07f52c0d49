/*
 * Holds a page's viewport size, scroll extents, top text and font-loading flag as one comparable
 * value.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class LayoutFingerprint(
    val innerHeightPx: Int,
    val innerWidthPx: Int,
    val scrollWidthPx: Int,
    val scrollHeightPx: Int,
    val topText: String,
    val fontsLoading: Boolean,
) {
    /**
     * Labels the output Fingerprint rather than with the class name.
     */
    override fun toString(): String =
        "Fingerprint(innerHeightPx=$innerHeightPx, innerWidthPx=$innerWidthPx, scrollWidthPx=$scrollWidthPx, scrollHeightPx=$scrollHeightPx, topText=$topText, fontsLoading=$fontsLoading)"
}
