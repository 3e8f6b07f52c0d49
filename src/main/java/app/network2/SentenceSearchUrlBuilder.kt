/*
 * Points the URL at the sentence search path on the configured apiHost. It passes resourceId,
 * text, page and pageSize to putPrefIfNotNull on the stored request, with no empty check on any of
 * them.
 */
package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.parcel.TextBuilder
import app.ui2.UiUtils
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLBuilder

class SentenceSearchUrlBuilder(
    private val context: r,
    private val request: HttpRequestBuilder,
    private val resourceId: String,
    private val text: String,
    private val page: Int,
    private val pageSize: Int,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(
        url: URLBuilder,
        it: URLBuilder,
    ) {
        TextBuilder.appendPath((context.b as SdkConfig).apiHost, "/v1/reader/sentence/search", url)
        UiUtils.putPrefIfNotNull(request, "resourceId", resourceId)
        UiUtils.putPrefIfNotNull(request, "text", text)
        UiUtils.putPrefIfNotNull(request, "page", page)
        UiUtils.putPrefIfNotNull(request, "pageSize", pageSize)
    }
}
