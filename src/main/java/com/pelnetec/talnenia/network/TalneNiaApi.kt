@file:OptIn(ExperimentalStdlibApi::class)

package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.j
import com.microsoft.clarity.fe.g
import com.microsoft.clarity.ie.a0
import com.microsoft.clarity.ie.j0
import com.microsoft.clarity.ie.u
import com.microsoft.clarity.ie.v
import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.microsoft.clarity.rd.a_2
import com.microsoft.clarity.ue.b
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * WDBooSDK网络请求类。
 * @param: sdkConfig SDKConfig
 */
internal class TalneNiaApi(
    private val sdkConfig: q,
    private val httpClient: a_2
) {

    private fun getRequestParametersSign(params: a0): String {
        // Names are sorted so the signature does not depend on insertion order; a missing value
        // still contributes "name=". Example: b=2, a=1 gives "a=1&b=2".
        val parts = params.names().sorted().map { name ->
            val value = params.e(name)?:""
            "$name=$value"
        }
        val result = parts.joinToString("&")
        // The prefix is part of the signed text, so changing it changes every signature.
        val signString = "wd_ios%$result"
        c.c(msg="The sign string is $signString", tag = "WDBokApi")
        return sdkConfig.i().l(signString)
    }

    private suspend inline fun <reified T> handleResponse(
        block: () -> com.microsoft.clarity.fe.c
    ): T? {
        try {
            val response = block()
            // The reified T keeps its generic argument, so the body decodes into ApiResponse<T>
            // and not an erased type; this is why the function is inline.
            val responseType = typeOf<ApiResponse<T>>()
            val apiResponse = response.t0().a(
                b.b(responseType.javaType, ApiResponse::class, responseType)
            ) as ApiResponse<T>
            // Only errno 200 returns data, and that data may itself be null, hence the nullable T.
            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.j().p()
                    return apiResponse.data
                }
                // Errno 1312 is handed back as the result instead of raising ApiException, so
                // callers must expect it among normal values.
                1312 -> {
                    // 1312 直接作为结果返回
                    return 1312 as T
                }
                else -> {
                    c.e(msg="Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // On 401 the token is flagged before the exception is thrown, so the flag is
                    // set even though the call fails.
                    if (apiResponse.errno == 401) {
                        c.e(msg="Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
            when(e) {
                is ApiException -> {
                    c.e(msg="ApiException: ${e.message}", tag = "ResponseHandler")
                }

                is SDKException -> {
                    c.e(msg="SDKException: ${e.message}", tag = "ResponseHandler")
                }

                is ClientRequestException -> {
                    c.e(msg="ClientRequestException: ${e.message}", tag = "ResponseHandler")
                }

                is ServerResponseException -> {
                    c.e(msg="ServerResponseException: ${e.message}", tag = "ResponseHandler")
                }
                else -> {
                    c.e(msg="Other Exception: ${e.message}", tag = "ResponseHandler")
                }
            }
            // Every exception is logged by kind and rethrown unchanged; failures never turn into a
            // null result here.
            throw e
        }
    }

    /**
     * 使用钱包余额购买固定商品
     *
     * @param productIds 书本商品ID列表（必传）
     * @param couponIds 券码ID（可选）
     * @param activityIds 活动ID（可选）
     * @param amount 钱包余额（必传）
     * @param couponAmount 券码金额（可选）
     * @param activityAmount 活动金额（可选）
     * @param trialCalType 试用费算法（必传）
     * @return Long? 订单ID
     */
    suspend fun buyFromWallet(
        productIds: List<Long>?,
        couponIds: List<Long>?,
        activityIds: List<Long>?,
        amount: Float,
        couponAmount: Float,
        activityAmount: Float,
        trialCalType: Int,
    ): Long? {
        sdkConfig.s()
        val response = handleResponse<Long> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                j0.j(this, "${sdkConfig.v()}/v1/user/order/buyFromWallet")
            }
            u.e(builder, com.microsoft.clarity.ie.c.a_2.a.b())
            builder.i(
                BuyFromWalletRequest(
                    productIds = productIds,
                    couponIds = couponIds,
                    activityIds = activityIds,
                    amount = amount,
                    couponAmount = couponAmount,
                    activityAmount = activityAmount,
                    trailCalType = trialCalType
                )
            )
            val bodyType = typeOf<BuyFromWalletRequest>()
            // The body type is passed explicitly so the request serializes as
            // BuyFromWalletRequest.
            builder.j(b.b(bodyType.javaType, BuyFromWalletRequest::class, bodyType))
            builder.m(v.b.c())
            g(builder, httpClient).c()
        }
        return response
    }

    /**
     * 取消订单
     *
     * @param orderId 订单ID（必传）
     * @return Int 操作结果
     */
    suspend fun cancelOrder(orderId: String?): Int {
        val response = handleResponse<Int> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                j0.j(this, "${sdkConfig.v()}/v1/user/order/cancel")
                j.c(builder, "orderId", orderId)
            }
            builder.m(v.b.c())
            g(builder, httpClient).c()
        }
        // A null data field becomes 0.
        return response ?: 0
    }

}
