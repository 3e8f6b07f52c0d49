package com.pelnetec.talnenia.network

import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.user.InAppPurchaseOrderEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.takeFrom

/**
 * Wraps the payment and in-app purchase endpoints. Every call decides success from the errno in
 * the response body: 200 marks the token valid, 401 marks it invalid, and any other errno except
 * 1312 becomes an ApiException.
 */
class TalneNiaApi(private val httpClient: HttpClient, private val sdkConfig: SDKConfig) {

    suspend fun checkoutBraintree(orderId: String, nonce: String): Int {
        try {
            val response = httpClient.post {
                // apiServerUrl is joined with a leading slash, so a trailing slash on it would
                // produce "//v1/...".
                url { takeFrom("${sdkConfig.apiServerUrl}/v1/payment/braintree/checkout") }
                contentType(ContentType.Application.Json)
                setBody(BraintreePaymentRequest(orderId, nonce))
            }.body<ApiResponse<Int>>()
            // Only errno 200 refreshes the token state. Errno 1312 leaves it unchanged.
            val data = if (response.errno == 200) {
                sdkConfig.tokenState.markValid()
                response.data
            } else if (response.errno == 1312) {
                // Errno 1312 is handed back as the result value
                1312
            } else {
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                // The token is flagged invalid before the throw, so later calls see the invalid
                // state even if the caller handles the exception.
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.tokenState.setInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
            // A 200 response with null data comes back as 0. Callers therefore see 0, 1312 or the
            // server's value.
            return data ?: 0
        }catch (e: Exception){
            e.printStackTrace()
            when(e){
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else ->{
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun createInAppPurchaseOrder(
        inAppTransactionId: String,
        inAppProductId: String,
        productPrice: String,
    ): InAppPurchaseOrderEntity? {
        val secretKey = sdkConfig.secretKey
        // The parameters are built once so the signature and the sent body cover the same values
        // in the same order. Changing one without the other breaks the signature.
        val params = Parameters.build {
            append("inAppTransactionId", inAppTransactionId)
            append("inAppProductId", inAppProductId)
            append("productPrice", productPrice)
        }
        try {
            val response = httpClient.post {
                url {
                    takeFrom("${sdkConfig.apiServerUrl}/v1/user/inAppPurchase/create")
                    // Signature over the form parameters
                    header("X-WS-Sign", getRequestParametersSign(params))
                }
                contentType(ContentType.Application.Json)
                setBody(FormDataContent(params))
            }.body<ApiResponse<InAppPurchaseOrderEntity>>()
            // On errno 200 the entity may still be null when the server sends no data.
            return if (response.errno == 200) {
                sdkConfig.tokenState.markValid()
                response.data
            } else if (response.errno == 1312) {
                1312 as InAppPurchaseOrderEntity?
            } else {
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.tokenState.setInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }catch (e: Exception){
            e.printStackTrace()
            when(e){
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else ->{
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun createPaymentIntent(orderId: String, amount: Float) : String? {
        try {
            val response =
                httpClient.post {
                    url { takeFrom("${sdkConfig.apiServerUrl}/v1/payment/stripe/customer/create_payment_intent") }
                    contentType(ContentType.Application.Json)
                    setBody(PaymentIntentRequest(orderId, amount))
                }.body<ApiResponse<String>>()
            // As with the other calls, a 200 response can yield a null payment-intent string.
            return if (response.errno == 200) {
                sdkConfig.tokenState.markValid()
                response.data
            } else if (response.errno == 1312) {
                1312 as String?
            }else{
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.tokenState.setInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }catch (e: Exception){
            e.printStackTrace()
            when(e){
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else ->{
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }
}
