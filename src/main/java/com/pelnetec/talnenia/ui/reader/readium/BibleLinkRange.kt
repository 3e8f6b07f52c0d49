/*
 * Holds a link's text and its target, with start and end offsets.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class BibleLinkRange(
    val startOffset: Int,
    val endOffset: Int,
    val linkText: String,
    val link: String
)
