/*
 * Fills a speech voice listing request. It puts the path on apiHost, always passes language and
 * limit, and passes locale and cursor only when they are non-empty.
 */
package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.parcel.TextBuilder
import app.ui2.UiUtils
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLBuilder

class VoicesUrlBuilder(
    private val context: r,
    private val locale: String?,
    private val request: HttpRequestBuilder,
    private val language: String,
    private val limit: Int,
    private val cursor: String?,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(
        url: URLBuilder,
        it: URLBuilder,
    ) {
        TextBuilder.appendPath((context.b as SdkConfig).apiHost, "/v1/speech/tts/voices", url)
        // Inside takeIf and let, it is the string, which shadows the URLBuilder parameter of the
        // same name. A null or empty locale or cursor is simply not sent.
        locale?.takeIf { it.isNotEmpty() }?.let { UiUtils.putPrefIfNotNull(request, "locale", it) }
        UiUtils.putPrefIfNotNull(request, "language", language)
        UiUtils.putPrefIfNotNull(request, "limit", limit)
        cursor?.takeIf { it.isNotEmpty() }?.let { UiUtils.putPrefIfNotNull(request, "cursor", it) }
    }

}
