package app.html.decoration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How decorated elements should lay out horizontally.
 */
@Suppress("unused")
@Parcelize
enum class HtmlWidth(val value: String) : Parcelable {
	/**
	 * The value is the string written to the template's JSON.
	 */
	WRAP("wrap"),

	BOUNDS("bounds"),

	VIEWPORT("viewport"),

	PAGE("page");
}
