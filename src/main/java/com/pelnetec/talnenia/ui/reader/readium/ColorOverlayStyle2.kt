/*
 * Wraps one tint color as a tint decoration style. Two instances are equal and hash alike exactly
 * when their tints match, so the tint is the style's whole identity.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.Parcel
import app.navigator.DecorationStyle
import app.navigator.TintDecorationStyle

class ColorOverlayStyle2(private val tint: Int) :
    DecorationStyle, TintDecorationStyle {

    override fun getTint(): Int = tint

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorOverlayStyle2) return false
        return tint == other.tint
    }

    override fun hashCode(): Int = tint.hashCode()

    override fun toString(): String = "ColorOverlayStyle(tint=$tint)"

    /**
     * The parcel gets only the tint as a single int, so whatever reads it back through CREATOR
     * must read exactly one int.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tint)
    }

    companion object {
        @JvmField
        val CREATOR = IntParcelCreator()
    }
}
