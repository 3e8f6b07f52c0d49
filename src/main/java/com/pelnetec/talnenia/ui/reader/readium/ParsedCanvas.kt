/*
 * Bundles a width and a height with a ReaderFixedPageGeometry value.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.ReaderFixedPageGeometry

data class ParsedCanvas(
    val width: Double,
    val height: Double,
    val geometry: ReaderFixedPageGeometry,
)
