/*
 * Rebuilds a ColorOverlayStyle2 from a parcel by reading a single int, and allocates arrays of it
 * filled with nulls.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.Parcel
import android.os.Parcelable

class IntParcelCreator : Parcelable.Creator<ColorOverlayStyle2> {
  override fun createFromParcel(source: Parcel): ColorOverlayStyle2 = ColorOverlayStyle2(source.readInt())

  override fun newArray(size: Int): Array<ColorOverlayStyle2?> = arrayOfNulls(size)
}
