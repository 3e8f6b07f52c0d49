/*
 * Builds one GET request against the apiHost of the SdkConfig held in session.b and runs it with
 * the HttpClient held in session.c. Page and id fill different slots by variant: for 0, id goes
 * into the path through TextBuilder.prefixed and page is sent as "page"; for 1, page goes into the
 * path and id is sent as "id"; otherwise id goes into the path and page is sent as "type".
 */
package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.parcel.TextBuilder
import app.ui2.UiUtils
import com.google.android.gms.internal.play_billing.g0_2
import io.ktor.http.HttpMethod as x_2
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.takeFrom

// variant selects the request: 0 product list, 1 coupon, otherwise notification detail
class StoreRequestBlock(private val variant: Int,private val session: r,private val page: Int,private  val id: Long) {

    /**
     * Returns whatever execute() yields on the result of g0_2.y; a cast throws ClassCastException
     * if session holds other types.
     */
    suspend fun execute(): Any = when (variant) {
        0 -> {
            val client = session.c as HttpClient
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(
                    ((session.b as SdkConfig).apiHost + TextBuilder.prefixed(id, "/v1/store/product/list/"))
                )
            }
            // Only this branch turns its value into a String before passing it; the other branches
            // pass the raw Int or Long.
            UiUtils.putPrefIfNotNull(builder, "page", page.toString())
            g0_2.y(builder, x_2.Get, builder, client).execute()
        }

        1 -> {
            val client = session.c as HttpClient
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(
                    ((session.b as SdkConfig).apiHost + TextBuilder.prefixed(page, "/v1/user/coupons/"))
                )
            }
            UiUtils.putPrefIfNotNull(builder, "id", id)
            g0_2.y(builder, x_2.Get, builder, client).execute()
        }

        else -> {
            val client = session.c as HttpClient
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(
                    ((session.b as SdkConfig).apiHost + TextBuilder.prefixed(
                        id,
                        "/v1/app/notification/detail/"
                    ))
                )
            }
            // Here the page argument is sent under the name "type".
            UiUtils.putPrefIfNotNull(builder, "type", page)
            g0_2.y(builder, x_2.Get, builder, client).execute()
        }

    }

}
