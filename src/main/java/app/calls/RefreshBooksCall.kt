package app.calls

import app.holder.DispatchHolder
import app.image.SdkConfig
import app.requests.ApiRequests
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse

/**
 * GET /v1/store/product/filter: the products matching the filter [params] (each entry one query
 * parameter; none when null or empty), through [api] (first the SDK config, second its HTTP
 * client). [kind] and [continuation] are unused.
 */
class RefreshBooksCall(val continuation: Any?, val api: DispatchHolder, val params: HashMap<*, *>?, val kind: Int) : ApiRequests.Call {
    override suspend fun send(): HttpResponse = (api.second as HttpClient).get((api.first as SdkConfig).apiHost + "/v1/store/product/filter") {
        params?.forEach { (key, value) -> parameter(key.toString(), value) }
    }
}
