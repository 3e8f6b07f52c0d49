/*
 * Immutable value pairing an optional id and inline style with an image flag.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class FixedPageChild(
    val id: String?,
    val inlineStyle: String?,
    val containsImage: Boolean,
)
