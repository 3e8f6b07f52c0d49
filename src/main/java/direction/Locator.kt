package direction

import app.media.types.MediaType
import org.json.JSONArray
import org.json.JSONObject

/**
 * A position in a publication: the resource [href] and its [mediaType], the place inside it
 * ([locations]) and the text around it ([text]). [toJSON] writes the form that
 * AppHelper.parseLocator reads back.
 */
data class Locator(
    val href: Href,
    val mediaType: MediaType,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text(),
) {

    /**
     * [progression] and [totalProgression] lie in 0..1 (in the resource and in the whole
     * publication), [position] counts from 1; [otherLocations] holds any further keys.
     */
    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
        val otherLocations: Map<String, Any?> = emptyMap(),
    ) {
        fun toJSON(): JSONObject {
            val json = JSONObject()
            otherLocations.forEach { (key, value) -> json.put(key, value) }
            if (fragments.isNotEmpty()) json.put("fragments", JSONArray(fragments))
            progression?.let { json.put("progression", it) }
            position?.let { json.put("position", it) }
            totalProgression?.let { json.put("totalProgression", it) }
            return json
        }
    }

    /** The [highlight]ed text with some text [before] and [after] it. */
    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null,
    ) {
        fun toJSON(): JSONObject {
            val json = JSONObject()
            before?.let { json.put("before", it) }
            highlight?.let { json.put("highlight", it) }
            after?.let { json.put("after", it) }
            return json
        }
    }

    /** A copy whose locations differ only in the given values. */
    fun copyWithLocations(
        fragments: List<String> = locations.fragments,
        progression: Double? = locations.progression,
        position: Int? = locations.position,
        totalProgression: Double? = locations.totalProgression,
        otherLocations: Map<String, Any?> = locations.otherLocations,
    ): Locator =
        copy(
            locations = Locations(fragments, progression, position, totalProgression, otherLocations)
        )

    fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("href", href.toString())
        json.put("type", mediaType.toString())
        title?.let { json.put("title", it) }
        val locationsJson = locations.toJSON()
        if (locationsJson.length() > 0) json.put("locations", locationsJson)
        val textJson = text.toJSON()
        if (textJson.length() > 0) json.put("text", textJson)
        return json
    }
}
