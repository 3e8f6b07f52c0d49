package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.parcelize.Parcelize

@Parcelize
data class NoteFlagStyle(
    val tint: Int
) : uz.f_2, uz.d_2 {
    /**
     * Returns tint unchanged; no other property takes part.
     */
    override fun d(): Int = tint
}
