package app.remote

import app.holder.DispatchHolder
import app.image.SdkConfig
import app.requests.ApiRequests
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse

/**
 * GET /v1/store/product/search: one [page] of [pageSize] products matching [keyword], through
 * [api] (first the SDK config, second its HTTP client). [category] goes out as "language" and
 * [sort] as "orderField", each left out when null or empty; the text is sent even when empty.
 * [continuation] is unused.
 */
class FetchResourcesCall(
    val continuation: Any?,
    val api: DispatchHolder,
    val page: Int,
    val pageSize: Int,
    val keyword: String?,
    val category: String?,
    val sort: String?,
) : ApiRequests.Call {
    override suspend fun send(): HttpResponse = (api.second as HttpClient).get((api.first as SdkConfig).apiHost + "/v1/store/product/search") {
        parameter("page", page)
        parameter("pageSize", pageSize)
        parameter("text", keyword ?: "")
        if (!category.isNullOrEmpty()) parameter("language", category)
        if (!sort.isNullOrEmpty()) parameter("orderField", sort)
    }
}
