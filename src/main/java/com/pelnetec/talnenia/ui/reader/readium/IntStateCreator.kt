/*
 * Rebuilds NoteFlagStyle values from a parcel by reading a single int, and newArray returns
 * null-filled arrays.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.Parcel
import android.os.Parcelable

class IntStateCreator : Parcelable.Creator<NoteFlagStyle> {

    override fun createFromParcel(source: Parcel): NoteFlagStyle =
        NoteFlagStyle(source.readInt())

    override fun newArray(size: Int): Array<NoteFlagStyle?> =
        arrayOfNulls(size)

}
