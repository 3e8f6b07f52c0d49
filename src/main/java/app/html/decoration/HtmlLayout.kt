package app.html.decoration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How to lay out decorated HTML content.
 */
@Suppress("unused")
@Parcelize
enum class HtmlLayout(val value: String) : Parcelable {
	/**
	 * The value is the string written to the template's JSON.
	 */
	BOUNDS("bounds"),

	BOXES("boxes");
}
