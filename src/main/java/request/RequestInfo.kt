/*
 * Pairs a request Uri with the JSON from the original request, passing 9 to BaseValue.
 */
package request

import android.net.Uri
import app.util8.BaseValue
import io.ktor.utils.io.internal.p_2
import org.json.JSONObject

class RequestInfo(
    val uri: Uri,
    originalRequest: p_2
) : BaseValue(9) {
    /**
     * Throws ClassCastException unless the original request's d field holds a JSONObject.
     */
    val json = originalRequest.d as JSONObject
}
