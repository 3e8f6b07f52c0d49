/*
 * Parcelable decoration style holding one tint value, returned unchanged by getTint.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.navigator.DecorationStyle
import app.navigator.TintDecorationStyle
import kotlinx.parcelize.Parcelize

@Parcelize
data class NoteFlagStyle(
    private val tint: Int
) : DecorationStyle, TintDecorationStyle {
    override fun getTint(): Int = tint
}
