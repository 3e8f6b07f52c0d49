package app.calls

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.requests.ApiRequests
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse

/**
 * GET on the store path [dataSource] (it carries its own leading slash), with each entry of
 * [params] as a query parameter, through the user API [api] (b the SDK config, c its HTTP client).
 * [kind] and [continuation] are unused.
 */
class PackageBooksCall(val continuation: Any?, val api: r, val dataSource: String, val params: HashMap<*, *>?, val kind: Int) : ApiRequests.Call {
    override suspend fun send(): HttpResponse = (api.c as HttpClient).get((api.b as SdkConfig).apiHost + dataSource) {
        params?.forEach { (key, value) -> parameter(key.toString(), value) }
    }
}
