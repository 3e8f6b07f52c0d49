package app.remote

import app.holder.DispatchHolder
import app.network2.ProductSearchCoroutine
import app.requests.ApiRequests
import io.ktor.client.statement.HttpResponse

/**
 * GET /v1/store/product/search: one [page] of [pageSize] products matching [keyword], through
 * [api] (first the SDK config, second its HTTP client), sent by the first commit's
 * [ProductSearchCoroutine]. [category] goes out as "language" and [sort] as "orderField", each
 * left out when null or empty; the text is sent even when empty. [continuation] is unused.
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
    override suspend fun send(): HttpResponse =
        ProductSearchCoroutine(api, page, pageSize, keyword ?: "", category, sort).run() as HttpResponse
}
