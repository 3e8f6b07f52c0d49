/*
 * Holds a start point's coordinates, resource href and right-to-left flag.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class Start(
    val x: Double,
    val y: Double,
    val href: String,
    val isRtl: Boolean,
)
