package app.remote

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.requests.ApiRequests
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse

/**
 * GET /v1/store/suggestProducts/{code}: the products suggested under [code] in the current market,
 * published after [id], through the user API [api] (b the SDK config, c its HTTP client).
 * [continuation] is unused.
 */
class FetchBookByCodeCall(val continuation: Any?, val api: r, val code: String?, val id: Long) : ApiRequests.Call {
    override suspend fun send(): HttpResponse {
        val sdk = api.b as SdkConfig
        return (api.c as HttpClient).get(sdk.apiHost + "/v1/store/suggestProducts/" + code) {
            parameter("market", sdk.market.value)
            parameter("lastPublishId", id.toString())
        }
    }
}
