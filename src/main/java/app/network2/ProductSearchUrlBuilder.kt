/*
 * Fills a product search request. It puts the path on the apiHost from context.first, then always
 * passes page, pageSize and text.
 */
package app.network2

import app.holder.DispatchHolder
import app.image.SdkConfig
import app.parcel.TextBuilder
import app.ui2.UiUtils
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLBuilder

class ProductSearchUrlBuilder(
    private val context: DispatchHolder,
    private val request: HttpRequestBuilder,
    private val page: Int,
    private val pageSize: Int,
    private val text: String,
    private val language: String?,
    private val orderField: String?,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(
        url: URLBuilder,
        it: URLBuilder,
    ) {
        TextBuilder.appendPath((context.first as SdkConfig).apiHost, "/v1/store/product/search", url)
        UiUtils.putPrefIfNotNull(request, "page", page)
        UiUtils.putPrefIfNotNull(request, "pageSize", pageSize)
        UiUtils.putPrefIfNotNull(request, "text", text)
        // language and orderField are left out entirely when null or empty, while text is passed
        // even when it is empty.
        if (!language.isNullOrEmpty()) UiUtils.putPrefIfNotNull(request, "language", language)
        if (!orderField.isNullOrEmpty()) UiUtils.putPrefIfNotNull(request, "orderField", orderField)
    }
}
