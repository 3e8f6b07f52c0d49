package app.remote

import app.entity.ProductPage
import app.image.SdkConfig
import app.requests.ApiRequests
import com.pelnetec.talnenia.entity.base.ApiResponse

/**
 * Decodes a store response whose data is one page of a category's books ([ProductPage]), for
 * [ApiRequests.execute]; [kind] names the request it serves, [continuation] is unused.
 */
class BookListErrorHandler(val sdk: SdkConfig, val continuation: Any?, val kind: Int) : (String) -> ApiResponse<*> {
    override fun invoke(body: String): ApiResponse<*> = ApiRequests.decode(body, ProductPage.serializer())
}
