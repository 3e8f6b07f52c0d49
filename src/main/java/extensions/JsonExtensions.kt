package extensions

import org.json.JSONArray
import org.json.JSONObject

/**
 * Lenient readers for JSON objects: a missing key, JSON null or a value of the wrong type gives
 * null (or an empty list) instead of throwing. With [remove] the key is taken out of the object,
 * so that [toMap] afterwards sees only the keys not read yet.
 */
object JsonExtensions {

    private fun take(json: JSONObject, name: String, remove: Boolean): Any? {
        if (!json.has(name)) return null
        val value = if (remove) json.remove(name) else json.opt(name)
        return if (value == JSONObject.NULL) null else value
    }

    fun optNullableString(json: JSONObject, name: String, remove: Boolean = false): String? =
        take(json, name, remove) as? String

    fun optNullableDouble(json: JSONObject, name: String, remove: Boolean = false): Double? =
        when (val value = take(json, name, remove)) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        }

    fun optNullableInt(json: JSONObject, name: String, remove: Boolean = false): Int? =
        when (val value = take(json, name, remove)) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            else -> null
        }

    /** An array gives its string items, a single string a one-item list; anything else, none. */
    fun optStrings(json: JSONObject, name: String, remove: Boolean = false): List<String> =
        when (val value = take(json, name, remove)) {
            is JSONArray -> (0 until value.length()).mapNotNull { value.opt(it) as? String }
            is String -> listOf(value)
            else -> emptyList()
        }

    /** Every key of [json] with its value; nested objects and arrays become maps and lists. */
    fun toMap(json: JSONObject): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        for (key in json.keys()) {
            map[key] = unwrap(json.opt(key))
        }
        return map
    }

    private fun unwrap(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { unwrap(value.opt(it)) }
        else -> value
    }
}
