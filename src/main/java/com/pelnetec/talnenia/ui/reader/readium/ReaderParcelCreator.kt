/*
 * Rebuilds SearchHighlightStyle from a parcel by reading one int; newArray returns an all-null
 * array of the requested size.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.Parcel
import android.os.Parcelable

internal class ReaderParcelCreator : Parcelable.Creator<SearchHighlightStyle> {
    override fun createFromParcel(source: Parcel): SearchHighlightStyle =
        SearchHighlightStyle(source.readInt())

    override fun newArray(size: Int): Array<SearchHighlightStyle?> = arrayOfNulls(size)
}
