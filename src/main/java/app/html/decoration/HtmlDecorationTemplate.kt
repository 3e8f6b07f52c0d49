package app.html.decoration

import app.json.JsonConvertible
import app.navigator.Decoration
import org.json.JSONObject

/**
 * Decoration template based on HTML and CSS, serialized to JSON with its layout, width and stylesheet.
 *
 * @property layout How to lay out the decorations
 * @property width How wide the decorated elements should be
 * @property element Transforms a decoration into an HTML string
 * @property stylesheet Optional stylesheet
 */
data class HtmlDecorationTemplate(
	val layout: HtmlLayout,
	val width: HtmlWidth,
	val element: (Decoration) -> String,
	val stylesheet: String?,
) : JsonConvertible {

	/**
	 * The element function is not serialized; only layout, width and stylesheet appear in the
	 * JSON.
	 */
	override fun toJson() =
		JSONObject().apply {
			put("layout", layout.value)
			put("width", width.value)
			// putOpt leaves the key out when stylesheet is null.
			putOpt("stylesheet", stylesheet)
		}

	companion object {
		@JvmField
		var counter: Int = 0
	}
}
