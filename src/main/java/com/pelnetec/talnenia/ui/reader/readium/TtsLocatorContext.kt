/*
 * Immutable value holding two strings, before and after, with data-class equality and copy.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class TtsLocatorContext(
    val before: String,
    val after: String,
)
