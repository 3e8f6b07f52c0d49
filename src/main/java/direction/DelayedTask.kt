/*
 * Carries a single string through a Parcel; TextSpan writes each translation inline with
 * writeToParcel and reads it back through CREATOR, so both must keep this one-field order.
 */
package direction

import android.os.Parcel
import android.os.Parcelable

/**
 * One translation of a [TextSpan]: the text [id] in a single language.
 */
data class DelayedTask(val id: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DelayedTask> = object : Parcelable.Creator<DelayedTask> {
            // Since id is non-null, the string written is never null and the read-back succeeds.
            override fun createFromParcel(parcel: Parcel): DelayedTask = DelayedTask(id = parcel.readString()!!)

            override fun newArray(size: Int): Array<DelayedTask?> = arrayOfNulls(size)
        }
    }
}
