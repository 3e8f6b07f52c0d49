package app.remote

import app.entity.ProductListResult
import app.image.SdkConfig
import app.requests.ApiRequests
import com.pelnetec.talnenia.entity.base.ApiResponse

/**
 * Decodes a store response whose data is a product list ([ProductListResult]), for
 * [ApiRequests.execute]; [kind] names the request it serves (9 the books by code; 2 the package
 * books, now in BookStoreHelperPending), [continuation] is unused.
 */
class ProductErrorHandler(val sdk: SdkConfig, val continuation: Any?, val kind: Int) : (String) -> ApiResponse<*> {
    override fun invoke(body: String): ApiResponse<*> = ApiRequests.decode(body, ProductListResult.serializer())
}
