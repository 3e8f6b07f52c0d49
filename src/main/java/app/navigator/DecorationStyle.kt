package app.navigator

import android.os.Parcelable

/** How a [Decoration] is drawn; kept in the activity's saved state, so it is Parcelable. */
interface DecorationStyle : Parcelable
