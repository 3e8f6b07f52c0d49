/*
 * Builds and runs one of twelve fixed HTTP requests, chosen by an integer index, using the
 * receiver's client and config, and returns whatever execute() yields. Each branch creates a fresh
 * request builder and passes a host and a path to TextBuilder.appendPath along with the builder's
 * url. It then hands the builder, the HTTP method and the client to g0_2.y and calls execute() on
 * the result.
 */
package app.network2

import android.support.v4.media.session.r
import io.ktor.http.HttpMethod
import app.image.SdkConfig
import app.parcel.TextBuilder
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import io.ktor.client.HttpClient
import com.google.android.gms.internal.play_billing.g0_2

// Sends one of the fixed API requests, picked by index, and returns the response.
suspend fun r.apiRequest(index: Int): Any? {
    // The receiver's c and b fields are cast before the when; if either holds another type, a
    // ClassCastException is thrown and no request is made.
    val client = c as HttpClient
    val sdkConfig = b as SdkConfig
    return when (index) {
        0 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/user/account/delete", builder.url)
            // Only index 0 and the else branch send POST; every other index sends GET.
            g0_2.y(builder, HttpMethod.Post, builder, client).execute()
        }

        1 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/payment/stripe/ephemeral_keys", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        2 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/user/feedback/status", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        3 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/app/notification/status", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        4 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/payment/rates", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        5 -> {
            val builder = RequestBuilder()
            // Indexes 5, 7 and 8 are the only ones that take their host from getBibleEndpoint()
            // and use /v2 paths; the rest use apiHost with /v1 paths.
            TextBuilder.appendPath(sdkConfig.getBibleEndpoint(), "/v2/tokenNonce", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        6 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/user/account/status", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        7 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.getBibleEndpoint(), "/v2/user/device/list", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        8 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.getBibleEndpoint(), "/v2/user/info", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        9 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/user/wallet/balance", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        10 -> {
            val builder = RequestBuilder()
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/payment/braintree/client_token", builder.url)
            g0_2.y(builder, HttpMethod.Get, builder, client).execute()
        }

        else -> {
            val builder = RequestBuilder()
            // Any index outside 0 to 10, such as -1 or 11, falls through to this mark-read POST,
            // so a wrong index still sends a request instead of failing.
            TextBuilder.appendPath(sdkConfig.apiHost, "/v1/app/notification/mark-read", builder.url)
            g0_2.y(builder, HttpMethod.Post, builder, client).execute()
        }
    }
}
