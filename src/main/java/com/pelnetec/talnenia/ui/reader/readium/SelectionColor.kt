package com.pelnetec.talnenia.ui.reader.readium

import java.math.BigDecimal

/**
 * A selection colour as given by rgba(r, g, b, a): channels 0..255 and the alpha as a decimal.
 */
data class SelectionColor(
    val red: Int,
    val green: Int,
    val blue: Int,
    val alpha: BigDecimal,
)
