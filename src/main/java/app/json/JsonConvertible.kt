package app.json

import org.json.JSONObject

/** An object that can be written out as a JSON object. */
interface JsonConvertible {
    fun toJson(): JSONObject
}
