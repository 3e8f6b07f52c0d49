/*
 * Suspend function object that sends one create-order POST and returns what the post call returns.
 * On invoke it casts session.c to HttpClient and session.b to SdkConfig, and points the URL at the
 * configured API host with a fixed path. It stores the token in the request attributes. As the
 * JSON body it sets a CreateOrderRequest built from orderForm's amounts, coupons, activity ids and
 * trial type, plus the constructor's items, language and flag.
 */
package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.http.takeFrom
import java.util.ArrayList
import entity.store.serializers.ProductDetail2

class CreateOrderSuspendLambda(
    private val session: r,
    private val token: String,
    private val items: List<Long>,
    private val orderForm: ProductDetail2,
    private val language: String,
    private val confirmLinkedPurchase: Boolean
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val httpclient = session.c as HttpClient
        val requestBuilder = HttpRequestBuilder()

        requestBuilder.attributes.put(EXTRA_TOKEN_KEY, token)

        val apiHost = (session.b as SdkConfig).getApiHost()
        requestBuilder.url {
            takeFrom(apiHost)
            path("/v1/user/order/create")
        }
        requestBuilder.contentType(ContentType.Application.Json)

        val form = orderForm
        val amount = form.amount
        val couponAmount = form.couponAmount
        val activityAmount = form.activityAmount

        // A null or empty coupons list yields an empty id list, never null; otherwise the ids keep
        // the coupons' order.
        val couponIds = ArrayList<Long>()
        val coupons = form.coupons
        if (coupons != null && !coupons.isEmpty()) {
            for (coupon in coupons) {
                couponIds.add(coupon.id)
            }
        }

        val activityIds = form.activityIdList()
        val trialMode = form.trialCalType

        val paymentAmountReq = CreateOrderRequest(items, amount, couponAmount, activityAmount, couponIds,
            activityIds, trialMode, language, confirmLinkedPurchase)

        requestBuilder.setBody(paymentAmountReq)
        return httpclient.post(requestBuilder)
    }
}
