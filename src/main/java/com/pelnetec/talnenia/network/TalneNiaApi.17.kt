package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q as SdkConfig
import com.pelnetec.talnenia.entity.UserInfoEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.user.UserDeviceEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType

// Suspend calls for the user's coupon, device list and account info; failures
// are logged and rethrown.
class TalneNiaApi(
    val sdkConfig: SdkConfig,
    private val httpClient: HttpClient
) {

    /**
     * Posts the coupon id and returns the response data on errno 200. Any other errno except 1312
     * ends in an ApiException. Every failure is logged and rethrown unchanged, so callers must
     * catch.
     */
    suspend fun getUserCoupon(
        couponId: Long
    ): String? {
        return try {
            val apiResponse: ApiResponse<String> =
                httpClient.post(sdkConfig.v() + ApiPath.GET_COUPON) {
                    contentType(ContentType.Application.Json)
                    setBody(
                        FormDataContent(Parameters.build {
                            // The id is sent as its decimal text, so 42 becomes "42".
                            append("couponId", couponId.toString())
                        })
                    )
                }
                    .body()
            // Success is decided by the errno in the body, not by the HTTP status alone.
            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.j().p()
                    apiResponse.data
                }
                // 1312 is handed back as the result itself instead of being treated as an error
                1312 -> 1312 as String?
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // A 401 sets sdkConfig.j().v(true) before the throw, so that flag is set even
                    // though the call fails.
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    // This throw lands in the catch below, so an errno failure is logged twice:
                    // once here and once as an ApiException.
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Each branch only changes the log prefix. The exception is always rethrown, including
            // coroutine cancellation, since CancellationException is also an Exception.
            when (ex) {
                is ApiException -> {
                    Napier.e("ApiException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is SDKException -> {
                    Napier.e("SDKException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                else -> {
                    Napier.e("Other Exception: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
            }
        }
    }

    /**
     * Same errno and exception handling as getUserCoupon, but read with GET from the sdkConfig.u()
     * base instead of sdkConfig.v().
     */
    suspend fun getUserDeviceList(): List<UserDeviceEntity>? {
        return try {
            val apiResponse: ApiResponse<List<UserDeviceEntity>> =
                httpClient.get(sdkConfig.u() + "/v2/user/device/list")
                    .body()
            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.j().p()
                    apiResponse.data
                }
                // 1312 is handed back as the result itself instead of being treated as an error
                1312 -> 1312 as List<UserDeviceEntity>?
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            when (ex) {
                is ApiException -> {
                    Napier.e("ApiException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is SDKException -> {
                    Napier.e("SDKException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                else -> {
                    Napier.e("Other Exception: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
            }
        }
    }

    /**
     * Same errno and exception handling as getUserDeviceList, against the user info path.
     */
    suspend fun getUserInfoEntity(): UserInfoEntity? {
        return try {
            val apiResponse: ApiResponse<UserInfoEntity> =
                httpClient.get(sdkConfig.u() + "/v2/user/info")
                    .body()
            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.j().p()
                    apiResponse.data
                }
                // 1312 is handed back as the result itself instead of being treated as an error
                1312 -> 1312 as UserInfoEntity?
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            when (ex) {
                is ApiException -> {
                    Napier.e("ApiException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is SDKException -> {
                    Napier.e("SDKException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                else -> {
                    Napier.e("Other Exception: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
            }
        }
    }
}
