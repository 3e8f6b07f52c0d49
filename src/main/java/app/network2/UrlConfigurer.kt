/*
 * Sets the request address on url and adds query parameters to builder, either for a help article
 * or for the suggested products of typeKey. The host comes from the SdkConfig held in context.b.
 */
package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.constants.Language
import io.ktor.client.request.parameter
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom

// mode 0 targets a help article (typeKey holds the language), any other mode the suggested products of typeKey
class UrlConfigurer(
    private val mode: Int,
    private val context: r,
    private val typeKey: String?,
    private val builder: HttpRequestBuilder,
    private val articleId: Long,
) {
    operator fun invoke(url: URLBuilder, it: URLBuilder) {
        if (mode == 0) {
            h.TextAndRequestHelpers.takeUrlFrom((context.b as SdkConfig).getBibleEndpoint(), "/v1/app/help/article", url)
            builder.parameter("id", articleId)
            val language = typeKey
            // A null or empty typeKey falls back to the SimplifiedChinese value, while "en" is
            // sent as is.
            builder.parameter("language", if (language == null || language.length == 0) Language.SimplifiedChinese.value else language)
        } else {
            val config = context.b as SdkConfig
            val host = config.getBibleEndpoint()
            // typeKey is required here and a null throws; for example, "vip" gives host +
            // "/v1/store/suggestProducts/vip".
            url.takeFrom(host + "/v1/store/suggestProducts/" + typeKey!!)
            val market = config.market.value
            builder.parameter("market", market)
            // articleId is sent as text, so 42 becomes "42".
            builder.parameter("lastPublishId", articleId.toString())
        }
    }
}
