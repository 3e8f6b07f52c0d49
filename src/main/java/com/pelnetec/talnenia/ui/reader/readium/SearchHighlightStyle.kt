package com.pelnetec.talnenia.ui.reader.readium

import android.os.Parcel

/**
 * Decoration style for search highlights, tinted with [tint].
 */
internal data class SearchHighlightStyle(val tint: Int) : uz.f_2, uz.d_2 {
    override fun d(): Int = tint

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel holds only the tint int; reading it back must take a single int.
        dest.writeInt(tint)
    }

    companion object {
        @JvmField
        val CREATOR = ReaderParcelCreator()
    }
}
