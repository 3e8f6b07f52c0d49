/*
 * Pairs the text before and the text after as one immutable value.
 */
package com.pelnetec.talnenia.ui.reader.readium

private data class DomAnchorContext(
    val before: String,
    val after: String
)
