/*
 * Builds one GET request against the apiHost of the SdkConfig held in session.b and runs it with
 * the HttpClient held in session.c. Variant 0 asks for the coupon count with status sent as
 * "status"; any other variant asks for feedback tags, sending status as "entrance" plus the market
 * value as "language".
 */
package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.ui2.UiUtils
import com.google.android.gms.internal.play_billing.g0_2
import io.ktor.http.HttpMethod as x_2
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.takeFrom

// variant selects the request: 0 coupon count, otherwise feedback tags
class CouponRequestBlock(private val variant: Int,private val session: r,private val status: Int) {

    /**
     * Returns whatever execute() yields on the result of g0_2.y; either cast throws
     * ClassCastException if session.c or session.b holds another type.
     */
    suspend fun execute(): Any = when (variant) {
        0 -> {
            val client = session.c as HttpClient
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(
                    ((session.b as SdkConfig).apiHost + "/v1/user/coupons/count")
                )
            }
            UiUtils.putPrefIfNotNull(builder, "status", status)
            g0_2.y(builder, x_2.Get, builder, client).execute()
        }

        else -> {
            val client = session.c as HttpClient
            val builder = HttpRequestBuilder()
            val sdkConfig = session.b as SdkConfig
            builder.url { takeFrom((sdkConfig.apiHost + "/v1/user/feedback/tags")) }
            UiUtils.putPrefIfNotNull(builder, "entrance", status)
            // The language parameter comes from the config's market, not from any constructor
            // argument.
            UiUtils.putPrefIfNotNull(builder, "language", sdkConfig.market.value)
            g0_2.y(builder, x_2.Get, builder, client).execute()
        }
    }


}
