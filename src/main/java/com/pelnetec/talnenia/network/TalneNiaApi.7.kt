package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q as SdkConfig
import com.microsoft.clarity.pd.c as Logger
import com.pelnetec.talnenia.entity.DeviceCountEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.coupon.CouponCountEntity
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.takeFrom

/**
 * Every method follows one pattern. Errno 200 returns the data, 1312 takes its own branch, and any
 * other errno raises ApiException. Every exception is logged and rethrown unchanged.
 */
class TalneNiaApi(private val sdkConfig: SdkConfig, private val httpClient: HttpClient) {

    /**
     * Status is sent as a query parameter. A null result means errno 200 came back with no data.
     */
    suspend fun getCouponCount(status: Int): CouponCountEntity? {
        return try {
            val response: ApiResponse<CouponCountEntity?> =  httpClient.get {
                url {
                    takeFrom(sdkConfig.v() + ApiPath.COUPONS_COUNT)
                    parameter("status", status)
                }
            }.body()

            // Errno is the code inside the decoded response body, not the HTTP status, so the body
            // is parsed before it is checked.
            when(response.errno) {
                200 -> {
                    // This runs on every 200 before the data is returned, even when the data is
                    // null.
                    sdkConfig.j().p()
                    response.data
                }
                1312 -> {
                    // The error code itself is cast to the result type
                    1312 as CouponCountEntity?
                }
                else -> {
                    // This is logged here and again in the catch below, because the ApiException
                    // thrown in this branch is caught by the same try.
                    Logger.e("Invalid response errno ${response.errno}", target = "ResponseHandler")
                    when(response.errno) {
                        401 -> {
                            Logger.e("Invalid token, mark token as invalid", target = "ResponseHandler")
                            // This runs only for errno 401, and the ApiException below is still
                            // thrown afterwards.
                            sdkConfig.j().v(true)
                        }
                        else -> Unit
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }

        } catch (thrown: Exception) {
            // This prints every exception before the typed log. No branch swallows or wraps it, so
            // callers always receive the original exception. Coroutine cancellation also lands
            // here as "Other Exception" and is rethrown, so it still propagates.
            thrown.printStackTrace()
            when(thrown) {
                is ApiException -> {
                    Logger.e("ApiException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is SDKException -> {
                    Logger.e("SDKException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                else -> {
                    Logger.e("Other Exception: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
            }
        }
    }



    /**
     * Unlike getCouponCount, status goes into the path and minId is sent as the "id" query
     * parameter.
     */
    suspend fun getCouponList(status: Int, minId: Long): List<CouponEntity>? {
        return try {
            val response: ApiResponse<List<CouponEntity>?> =  httpClient.get {
                url {
                    takeFrom(sdkConfig.v() + ApiPath.getCouponStatusList(status))
                    parameter("id", minId)
                }
            }.body()

            when(response.errno) {
                200 -> {
                    sdkConfig.j().p()
                    response.data
                }
                1312 -> {
                    // The error code itself is cast to the result type
                    1312 as List<CouponEntity>?
                }
                else -> {
                    Logger.e("Invalid response errno ${response.errno}", target = "ResponseHandler")
                    when(response.errno) {
                        401 -> {
                            Logger.e("Invalid token, mark token as invalid", target = "ResponseHandler")
                            sdkConfig.j().v(true)
                        }
                        else -> Unit
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }

        } catch (thrown: Exception) {
            thrown.printStackTrace()
            when(thrown) {
                is ApiException -> {
                    Logger.e("ApiException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is SDKException -> {
                    Logger.e("SDKException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                else -> {
                    Logger.e("Other Exception: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
            }
        }
    }

    /**
     * This call is built on sdkConfig.u() with a fixed path, not on sdkConfig.v() and ApiPath like
     * the coupon calls, and it sends no parameters.
     */
    suspend fun getDeviceManagerCount(): DeviceCountEntity? {
        return try {
            val response: ApiResponse<DeviceCountEntity?> =  httpClient.get {
                url {
                    takeFrom(sdkConfig.u() + "/v2/app/consumer")
                }
            }.body()

            when(response.errno) {
                200 -> {
                    sdkConfig.j().p()
                    response.data
                }
                1312 -> {
                    // The error code itself is cast to the result type
                    1312 as DeviceCountEntity?
                }
                else -> {
                    Logger.e("Invalid response errno ${response.errno}", target = "ResponseHandler")
                    when(response.errno) {
                        401 -> {
                            Logger.e("Invalid token, mark token as invalid", target = "ResponseHandler")
                            sdkConfig.j().v(true)
                        }
                        else -> Unit
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }

        } catch (thrown: Exception) {
            thrown.printStackTrace()
            when(thrown) {
                is ApiException -> {
                    Logger.e("ApiException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is SDKException -> {
                    Logger.e("SDKException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
                else -> {
                    Logger.e("Other Exception: ${thrown.message}", target = "ResponseHandler")
                    throw(thrown)
                }
            }
        }
    }

}
