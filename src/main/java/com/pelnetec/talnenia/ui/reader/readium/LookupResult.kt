/*
 * Separates a missing entry from one present with a null value.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class LookupResult(
    val isPresent: Boolean,
    val value: String?
)
