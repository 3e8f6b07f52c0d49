package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.constants.Language

// mode 0 targets a help article (typeKey holds the language), any other mode the suggested products of typeKey
class UrlConfigurer(
    private val mode: Int,
    private val context: r,
    private val typeKey: String?,
    private val builder: xr.d_2,
    private val articleId: Long,
) {
    operator fun invoke(url: cs.g0_2, it: cs.g0_2) {
        if (mode == 0) {
            h.f_2.w((context.b as SdkConfig).getBibleEndpoint(), "/v1/app/help/article", url)
            k7.i_2.v(builder, "id", articleId)
            val language = typeKey
            // A null or empty typeKey falls back to the Simplified Chinese language value; a
            // string of spaces is kept as given.
            k7.i_2.v(builder, "language", if (language == null || language.length == 0) Language.SimplifiedChinese.value else language)
        } else {
            val config = context.b as SdkConfig
            val host = config.getBibleEndpoint()
            // typeKey must be non-null in this mode, or the !! throws NullPointerException.
            cs.i0_2.b(url, host + "/v1/store/suggestProducts/" + typeKey!!)
            val market = config.getMarket().value
            k7.i_2.v(builder, "market", market)
            k7.i_2.v(builder, "lastPublishId", articleId.toString())
        }
    }
}
