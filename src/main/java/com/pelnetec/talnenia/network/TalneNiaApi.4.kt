package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.microsoft.clarity.rd.a_2
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType

/**
 * Wraps three POST endpoints that share one errno rule: 200 returns the data, 1312 is a separate
 * non-throwing branch, and any other errno throws ApiException, with 401 first calling
 * sdkConfig.j().v(true).
 */
internal class TalneNiaApi(
    private val sdkConfig: q,
    private val httpClient: a_2
) {

    // 获取支付订单
    @Throws(ApiException::class)
    suspend fun createPaymentOrder(
        productIdList: List<Long>,// 购买商品列表
        entity: PaymentAmountEntity
    ): String? {
        val url = "${sdkConfig.v()}/v1/user/order/create"
        try {
            val response: HttpResponse = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                // actualAmount, couponAmount, activityAmount and the id lists are copied as they
                // are from the entity, and trialCalType is sent as whetherTrial.
                setBody(
                    CreateOrderRequest(
                        productIdList = productIdList,
                        actualAmount = entity.actualAmount,
                        couponAmount = entity.couponAmount,
                        activityAmount = entity.activityAmount,
                        couponIdList = entity.couponIdList,
                        activityIdList = entity.activityIdList,
                        whetherTrial = entity.trialCalType
                    )
                )
            }
            // The body is read as nullable, then cast to non-null, so an empty body throws here
            // and reaches the Other Exception branch.
            val body = response.body<ApiResponse<String?>?>() as ApiResponse<String?>
            var data: String?
            when (body.errno) {
                200 -> {
                    // Runs only on errno 200, before the data is read.
                    sdkConfig.j().p()
                    data = body.data
                }

                1312 -> {
                    // the 1312 code is cast to the result type
                    data = 1312 as String
                }

                else -> {
                    c.e("Invalid response errno ${body.errno}", tag = "ResponseHandler")
                    // This runs before the throw, so it happens even though the caller only sees
                    // the exception.
                    if (body.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    // Thrown inside the try, so the catch below logs it a second time before
                    // rethrowing.
                    throw ApiException(body.errno, body.msg, body.errDetail)
                }
            }
            return data
        } catch (e: Exception) {
            e.printStackTrace()
            // Every branch logs and rethrows, so nothing is swallowed. The branch order only
            // changes the log label.
            when (e) {
                is ApiException -> {
                    c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }


    /**
     *  删除用户
     */
    suspend fun deleteUserAccount(): String? {
        val url = "${sdkConfig.v()}/v1/user/account/delete"
        try {
            val response: HttpResponse = httpClient.post(url)
            val body = response.body<ApiResponse<String?>?>() as ApiResponse<String?>
            var msgDelAccount: String?
            when (body.errno) {
                200 -> {
                    sdkConfig.j().p()
                    msgDelAccount = body.data
                }

                1312 -> {
                    // the 1312 code is cast to the result type
                    msgDelAccount = 1312 as String
                }

                else -> {
                    c.e("Invalid response errno ${body.errno}", tag = "ResponseHandler")
                    if (body.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(body.errno, body.msg, body.errDetail)
                }
            }
            return msgDelAccount
        } catch (e: Exception) {
            e.printStackTrace()

            when (e) {
                is ApiException -> {
                    c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }


    /**
     * 删除用户设备
     */
    suspend fun deleteUserDevice(
        deviceId: String
    ): Int {
        // The base comes from sdkConfig.u(), not from v() as in the other two calls.
        val url = "${sdkConfig.u()}/v2/user/device/del"
        try {
            val response: HttpResponse = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("deviceId", deviceId)
                        }
                    )
                )
            }
            val body = response.body<ApiResponse<Int?>?>() as ApiResponse<Int?>
            // Overwritten in both branches that do not throw, so 0 is never returned just because
            // of this start value.
            var msgDelDevice: Int = 0
            when (body.errno) {
                200 -> {
                    sdkConfig.j().p()
                    // A null data field becomes 0, so callers cannot tell "no data" apart from a
                    // real 0.
                    msgDelDevice = body.data ?: 0
                }

                1312 -> {
                    // Returned as the value itself, so a success whose data is 1312 looks the same
                    // to the caller.
                    msgDelDevice = 1312
                }

                else -> {
                    c.e("Invalid response errno ${body.errno}", tag = "ResponseHandler")
                    if (body.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(body.errno, body.msg, body.errDetail)
                }
            }

            return msgDelDevice
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

}
