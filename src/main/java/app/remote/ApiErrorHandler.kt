package app.remote

import app.entity.ProductPage
import app.image.SdkConfig
import app.requests.ApiRequests
import com.pelnetec.talnenia.entity.base.ApiResponse

/**
 * Decodes a store response whose data is one page of products ([ProductPage]), for
 * [ApiRequests.execute]; [kind] names the request it serves (15 the filtered books, 24 the search),
 * [continuation] is unused.
 */
class ApiErrorHandler(val sdk: SdkConfig, val continuation: Any?, val kind: Int) : (String) -> ApiResponse<*> {
    override fun invoke(body: String): ApiResponse<*> = ApiRequests.decode(body, ProductPage.serializer())
}
