package app.remote

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.requests.ApiRequests
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse

/**
 * GET /v1/store/product/list/{id}: one [page] of the books of category [id], through the user API
 * [api] (b the SDK config, c its HTTP client). [kind] and [continuation] are unused.
 */
class FetchBookListCall(val continuation: Any?, val api: r, val id: Long, val page: Int, val kind: Int) : ApiRequests.Call {
    override suspend fun send(): HttpResponse = (api.c as HttpClient).get((api.b as SdkConfig).apiHost + "/v1/store/product/list/" + id) {
        parameter("page", page.toString())
    }
}
