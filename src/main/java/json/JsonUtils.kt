package json

import app.api.ApiHolder
import kotlinx.serialization.json.Json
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
}
