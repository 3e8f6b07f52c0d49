/*
 * Holds integer RGB channels and a BigDecimal alpha; toString prints them labelled Rgba.
 */
package com.pelnetec.talnenia.ui.reader.readium

import java.math.BigDecimal

data class RgbaColor(val red: Int, val green: Int, val blue: Int, val alpha: BigDecimal) {

    override fun toString(): String = "Rgba(red=$red, green=$green, blue=$blue, alpha=$alpha)"
}
