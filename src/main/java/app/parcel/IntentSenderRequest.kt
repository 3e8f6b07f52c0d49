/*
 * Carries an IntentSender, an optional Intent and two flag ints across a Parcel, and is rebuilt by
 * the shared ParcelableCreator built with code 0.
 */
package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

class IntentSenderRequest(
	val intentSender: IntentSender,
	val intent: Intent?,
	val flagsMask: Int,
	val flagValues: Int
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The write order here must match the read order in ParcelableCreator case 0.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeParcelable(intentSender, flags)
		dest.writeParcelable(intent, flags)
		dest.writeInt(flagsMask)
		dest.writeInt(flagValues)
	}

	companion object {
		@JvmField
		val CREATOR = ParcelableCreator<IntentSenderRequest>(0)
	}

}
