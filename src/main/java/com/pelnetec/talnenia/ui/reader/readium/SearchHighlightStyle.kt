/*
 * Search-highlight decoration whose only state, the tint, is written to a parcel as one int.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.Parcel
import app.navigator.DecorationStyle
import app.navigator.TintDecorationStyle

/**
 * Decoration style for search highlights, tinted with [tint].
 */
internal data class SearchHighlightStyle(private val tint: Int) : DecorationStyle, TintDecorationStyle {
    override fun getTint(): Int = tint

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tint)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR = ReaderParcelCreator()
    }
}
