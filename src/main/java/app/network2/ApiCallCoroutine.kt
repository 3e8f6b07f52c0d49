/*
 * Builds and sends one request per call of run, choosing host, path, HTTP method and parameters
 * from mode and one string value. Every branch reads the HTTP client from holder.second and the
 * SdkConfig from holder.first, so holder must carry both, in that order.
 */
package app.network2

import app.constants.Language
import app.holder.DispatchHolder
import app.image.SdkConfig
import app.parcel.TextBuilder
import app.ui2.UiUtils
import com.google.android.gms.internal.play_billing.g0_2
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod

/**
 * Runs one of three requests: mode 0 loads the help FAQs, mode 1 the receipt of an order,
 * any other mode updates the user's nickname.
 */
class ApiCallCoroutine(
    private val mode: Int,
    private val holder: DispatchHolder,
    private val value: String?,
) {
    /**
     * Returns whatever execute() yields for the chosen request. Depending on the branch, value is
     * the language, the order id or the nickname.
     */
    suspend fun run(): Any? {
        when (mode) {
            0 -> {
                val http = holder.second as HttpClient
                val req = HttpRequestBuilder()
                TextBuilder.appendPath((holder.first as SdkConfig).apiHost, "/v1/app/help/faqs", req.url)
                // A null or empty value falls back to the simplified Chinese language value, so an
                // empty string is never sent as the language.
                UiUtils.putPrefIfNotNull(req, "language", if(value.isNullOrEmpty()) Language.SimplifiedChinese.value else value)
                return g0_2.y(req, HttpMethod.Get, req, http).execute()
            }
            1 -> {
                val http = holder.second as HttpClient
                val req = HttpRequestBuilder()
                TextBuilder.appendPath((holder.first as SdkConfig).apiHost, "/v1/user/order/receipt", req.url)
                UiUtils.putPrefIfNotNull(req, "orderId", value)
                return g0_2.y(req, HttpMethod.Get, req, http).execute()
            }
            else -> {
                val http = holder.second as HttpClient
                val req = HttpRequestBuilder()
                // Unlike the other two branches, the base comes from getBibleEndpoint instead of
                // apiHost, and the request is a POST. Any mode other than 0 and 1, such as 2 or
                // -1, lands here.
                TextBuilder.appendPath((holder.first as SdkConfig).getBibleEndpoint(), "/v2/user/update", req.url)
                UiUtils.putPrefIfNotNull(req, "updateType", "nickname")
                UiUtils.putPrefIfNotNull(req, "nickname", value)
                return g0_2.y(req, HttpMethod.Post, req, http).execute()
            }
        }
    }

}
