package app.requests

import android.support.v4.media.session.r
import app.api.ApiHolder
import app.entity.ProductDetail
import app.image.SdkConfig
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.exception.ApiException
import app.network2.ResourceDetail
import com.pelnetec.talnenia.network.handleResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

/**
 * Sends one store API request and unwraps the backend's envelope: errno 200 gives its data (which
 * may be null) and clears the invalid-token flag; any other errno throws ApiException, a 401 first
 * marks the token invalid.
 */
object ApiRequests {
    /** One request, sent through the API's HTTP client. */
    fun interface Call {
        suspend fun send(): HttpResponse
    }

    suspend fun execute(sdk: SdkConfig, call: Call, decode: (String) -> ApiResponse<*>): Any? {
        val envelope = decode(call.send().bodyAsText())
        if (envelope.errno == 200) {
            sdk.userSettings.setTokenInvalid(false)
            return envelope.data
        }
        if (envelope.errno == 401) {
            sdk.userSettings.setTokenInvalid(true)
        }
        throw ApiException(envelope.errno, envelope.msg, envelope.errDetail)
    }

    /** Decodes a response body as an envelope whose data has the given type. */
    fun <T : Any> decode(body: String, payload: KSerializer<T>): ApiResponse<T?> =
        ApiHolder.json.decodeFromString(ApiResponse.serializer(payload.nullable), body)
}

/*
 * The user API's (r: b the SDK config, c its HTTP client) store detail calls, called as api.requestProductDetail(...)
 * and api.requestResourceDetail(...). They stand here and not in r itself so that r, which much of the build uses,
 * does not depend on SdkConfig. The envelope is unwrapped by the API layer's handleResponse.
 */

/** GET /v1/store/product/detail/{productId}: the product's detail, null when the backend gives none. */
suspend fun r.requestProductDetail(productId: Long): Any? {
    val sdk = b as SdkConfig
    return sdk.handleResponse<ProductDetail> { (c as HttpClient).get(sdk.apiHost + "/v1/store/product/detail/" + productId) }
}

/** GET /v1/store/resource/detail/{resourceId}: the resource's detail, null when the backend gives none. */
suspend fun r.requestResourceDetail(resourceId: String): Any? {
    val sdk = b as SdkConfig
    return sdk.handleResponse<ResourceDetail> { (c as HttpClient).get(sdk.apiHost + "/v1/store/resource/detail/" + resourceId) }
}
