/*
 * Immutable value holding pathIndex, offset, highlight and before, compared field by field.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class TextAnchor(
    val pathIndex: Int,
    val offset: Int,
    val highlight: String,
    val before: String,
)
