package json

import app.api.ApiHolder
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON helpers: the app's entity format, and optional string reads from org.json objects.
 */
object JsonUtils {

    /** The app-wide format for entities passed between screens. */
    @JvmField
    val json: Json = ApiHolder.json

    /**
     * The string under [name], or [fallback] when the object is null, lacks the key or holds an
     * explicit null there.
     */
    @JvmStatic
    fun optString(json: JSONObject?, name: String, fallback: String?): String? =
        if (json == null || json.isNull(name)) fallback else json.optString(name, fallback)

    /**
     * The top-level entries of the JSON object text [json]: nested objects and arrays as their JSON
     * text, JSON null as null. Null, blank or unparsable text gives an empty map.
     */
    @JvmStatic
    fun toHashMap(json: String?): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        if (json.isNullOrBlank()) return map
        val obj = runCatching { JSONObject(json) }.getOrNull() ?: return map
        for (key in obj.keys()) {
            map[key] = when (val value = obj.get(key)) {
                JSONObject.NULL -> null
                is JSONObject, is JSONArray -> value.toString()
                else -> value
            }
        }
        return map
    }
}
