package com.pelnetec.talnenia.network

import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.store.OrderPaymentStatusEntity
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException

import io.github.aakira.napier.Napier
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * 调用的网络请求
 */
class TalneNiaApi {
    /**
     * Both are read once, when this object is built, so TalneNiaSDK must be set up before any
     * TalneNiaApi is made. Later changes to the SDK's config or client are not seen by an existing
     * instance.
     */
    private val sdkConfig = TalneNiaSDK.getInstance().getSDKConfig()
    private val httpClient = TalneNiaSDK.getInstance().getHttpClient()

    suspend fun getPayAmountEntity(productIdList:List<Long>,
                                   couponIds:List<Long>,
                                   activityIds:List<Long>,
                                   trialCalType:Int,
                                   ignoreRepeatPurchased:Boolean): PaymentAmountEntity? {
        try {
            val config = sdkConfig
            val client = httpClient
            val request =
                client.post("${config.apiServerUrl}/v1/user/payment/amount") {
                    setBody(
                        PaymentAmountRequest(
                            productIds = productIdList,
                            couponIds = couponIds,
                            activityIds = activityIds,
                            trialCalType = trialCalType,
                            ignoreRepeatedPurchase = ignoreRepeatPurchased
                        )
                    )
                    // The request body is sent as JSON.
                    contentType(ContentType.Application.Json)
                }

            val response = request.body<ApiResponse<PaymentAmountEntity>>()

            // errno is the status code in the response body, not the HTTP status. Only 200 counts
            // as success. Its data may still be null, and it is returned as is.
            when (response.errno) {
                200 -> {
                    // The token is marked valid only after a success code, never on the error
                    // paths.
                    config.tokenManager.onTokenValid()
                    return response.data
                }
                1312 -> return 1312 as PaymentAmountEntity
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    // A 401 in the body flags the token as invalid before the ApiException is
                    // thrown. The flag stays set even though the caller catches the exception.
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        config.tokenManager.setTokenInvalid(true)
                    }
                    // This ApiException is thrown inside the try, so the catch below logs it a
                    // second time before rethrowing it.
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The branches only choose the log line. Every exception, including request and
            // parsing errors, is rethrown unchanged, so callers must handle it.
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    suspend fun getPayAmountEntityWithOrderId(orderId:Long): PaymentAmountEntity? {
        try {
            val config = sdkConfig
            val client = httpClient
            val request =
                client.get("${config.apiServerUrl}${ApiPath.getUnpaidInfo(orderId)}")

            val response = request.body<ApiResponse<PaymentAmountEntity>>()

            when (response.errno) {
                200 -> {
                    config.tokenManager.onTokenValid()
                    return response.data
                }
                1312 -> return 1312 as PaymentAmountEntity
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        config.tokenManager.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    /**
     * Declares ApiException for callers outside Kotlin.
     */
    @Throws(ApiException::class)
    suspend fun getPaymentStatus(orderId:String)
    : OrderPaymentStatusEntity?{
        try {
            val config = sdkConfig
            val client = httpClient
            val request =
                client.get("${config.apiServerUrl}/v1/user/order/paymentStatus") {
                    // The order id is passed as a query parameter, which Ktor URL-encodes.
                    parameter("orderId", orderId)
                }

            val response = request.body<ApiResponse<OrderPaymentStatusEntity>>()

            when (response.errno) {
                200 -> {
                    config.tokenManager.onTokenValid()
                    return response.data
                }
                1312 -> return 1312 as OrderPaymentStatusEntity
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        config.tokenManager.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

}
