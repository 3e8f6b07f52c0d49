package com.pelnetec.talnenia.ui.reader.readium

/**
 * Text to find a search hit's page by: the anchor [text], the text just before it ([prefix]) and
 * after it ([suffix]), the chapter [href] it was taken from, and whether it begins a sentence.
 */
data class SearchAnchor(
    val text: String,
    val prefix: String,
    val suffix: String,
    val href: String,
    val isSentenceStart: Boolean,
)
