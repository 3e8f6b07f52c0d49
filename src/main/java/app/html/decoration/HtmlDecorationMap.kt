package app.html.decoration

import app.json.JsonConvertible
import app.style.StyleType
import org.json.JSONObject

/**
 * Map of [HtmlDecorationTemplate] by decoration style, serialized to JSON by style identifier.
 */
class HtmlDecorationMap(val decorations: LinkedHashMap<StyleType, HtmlDecorationTemplate>) : JsonConvertible {

	/**
	 * Replaces any template already registered for this style.
	 */
	fun addDecoration(style: StyleType, template: HtmlDecorationTemplate) {
		decorations[style] = template
	}

	/**
	 * A null identifier throws. Styles sharing an identifier keep only the last template in
	 * insertion order.
	 */
	override fun toJson() = JSONObject(decorations.entries.associate { it.key.identifier!! to it.value.toJson() })
}
