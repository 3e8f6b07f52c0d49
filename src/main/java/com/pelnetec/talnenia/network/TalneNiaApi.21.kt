package com.pelnetec.talnenia.network

import co.touchlab.kermit.Logger
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.store.AlipayResultInfo
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.takeFrom

/**
 * Both calls post to the configured host and read the outcome from the errno in the response body.
 * 200 returns the data, 401 flags the token as invalid, and any other errno raises ApiException.
 */
internal class TalneNiaApi(private val sdkConfig: SDKConfig) {
    private val httpClient = getHttpClient()

    @Suppress("Unchecked_Cast")
    suspend fun postShoppingCartRemover(productId: Long, language: String): String? {
        try {
            val response: ApiResponse<String> = httpClient.post {
                url {
                    // The path is appended directly to the host string, so the host value must be
                    // a bare base URL.
                    takeFrom(sdkConfig.getHost() + ApiPath.SHOPPING_CART_REMOVE)
                    contentType(ContentType.Application.Json)
                    // The product id is sent as a form body
                    setBody(FormDataContent(Parameters.build {
                        append("productId", productId.toString())
                    }))
                }
            }.body()

            // The errno field in the parsed body decides the result, so a request that completes
            // at HTTP level can still end in an ApiException.
            return when (response.errno) {
                200 -> {
                    // The token is marked valid only on errno 200, just before data is returned.
                    // That data may itself be null.
                    sdkConfig.tokenManager.markTokenValid()
                    response.data
                }
                // errno 1312 is cast to the result type instead of raising an error
                1312 -> 1312 as String
                else -> {
                    Logger.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    // The flag is set before throwing, so later requests can see the invalid token
                    // even though this caller only receives the exception.
                    if (response.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.tokenManager.tokenInvalid = true
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (thrown: Exception) {
            // Every branch below rethrows the same instance, so callers see the original exception
            // type. The branches differ only in their log prefix. An ApiException raised above is
            // logged twice, once as an invalid errno and again here.
            thrown.printStackTrace()
            when (thrown) {
                is ApiException -> {
                    // Log the API exception and rethrow
                    Logger.e("ApiException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is SDKException -> {
                    // Log the SDK exception and rethrow
                    Logger.e("SDKException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is ClientRequestException -> {
                    // Log the client request exception and rethrow
                    Logger.e("ClientRequestException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is ServerResponseException -> {
                    // Log the server response exception and rethrow
                    Logger.e("ServerResponseException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                else -> {
                    // Log any other type of exception and rethrow
                    Logger.e("Other Exception: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
            }
        }
    }

    @Suppress("Unchecked_Cast")
    suspend fun postYuansferPrepay(orderId: String?, payMethod: String?): AlipayResultInfo? {
        try {
            val response: ApiResponse<AlipayResultInfo> = httpClient.post {
                url {
                    // This path is written inline, while the cart call takes its path from
                    // ApiPath.
                    takeFrom(sdkConfig.getHost() + "/v1/payment/yuansfer/prepay")
                }
                contentType(ContentType.Application.Json)
                // The order id and pay method are sent as given, including null, with no check
                // here.
                setBody(CreatePrepayOrder(orderId = orderId, payMethod = payMethod))
            }.body()

            return when (response.errno) {
                200 -> {
                    sdkConfig.tokenManager.markTokenValid()
                    response.data
                }
                // errno 1312 is cast to the result type instead of raising an error
                1312 -> 1312 as AlipayResultInfo
                else -> {
                    Logger.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.tokenManager.tokenInvalid = true
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (thrown: Exception) {
            thrown.printStackTrace()
            when (thrown) {
                is ApiException -> {
                    // Log the API exception and rethrow
                    Logger.e("ApiException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is SDKException -> {
                    // Log the SDK exception and rethrow
                    Logger.e("SDKException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is ClientRequestException -> {
                    // Log the client request exception and rethrow
                    Logger.e("ClientRequestException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is ServerResponseException -> {
                    // Log the server response exception and rethrow
                    Logger.e("ServerResponseException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                else -> {
                    // Log any other type of exception and rethrow
                    Logger.e("Other Exception: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
            }
        }
    }
}
