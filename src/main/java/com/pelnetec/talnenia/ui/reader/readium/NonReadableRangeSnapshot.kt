/*
 * Holds two lists of int ranges, named all and images.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class NonReadableRangeSnapshot(
    val all: List<IntRange>,
    val images: List<IntRange>,
)
