/*
 * Sends a JSON POST to the API host asking it to create a Stripe payment intent for a customer,
 * amount and currency. It returns the HttpResponse without decoding it. On each call, the client
 * and the host are read from the fields of service.
 */
package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig
import app.parcel.TextBuilder
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class CreatePaymentIntentLambda(
    private val service: r,
    private val customerId: String,
    private val amount: Float,
    private val currency: String,
) : suspend () -> HttpResponse {

    override suspend fun invoke(): HttpResponse {
        // Both casts throw ClassCastException if the fields hold objects of other types.
        val client = service.c as HttpClient
        val request = HttpRequestBuilder()
        val baseUrl = (service.b as SdkConfig).apiHost
        TextBuilder.applyUrl(baseUrl, "/v1/payment/stripe/customer/create_payment_intent", request.url)
        request.contentType(ContentType.Application.Json)
        request.setBody(PaymentIntentRequest(customerId, amount, currency))
        request.method = HttpMethod.Post
        val responseStatement = HttpStatement(request, client)
        // Executing the statement sends the request. Reading the response body is left to the
        // caller.
        return responseStatement.execute()
    }
}
