package com.pelnetec.talnenia.network

import co.touchlab.kermit.Logger
import com.pelnetec.talnenia.entity.base.ApiResponse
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
 * Wraps three GET endpoints. Success is decided by the errno in the ApiResponse body, not only by
 * the HTTP status.
 */
internal class TalneNiaApi(
    private val sdkConfig: TalneNiaSDKConfig,
    private val httpClient: HttpClient,
) {

    /**
     * ### 拉取  新的 tokenNonce
     */
    suspend fun getTokenNonce(): String {
        // Every outcome other than errno 200 or 1312 ends in an exception after logging, so no
        // failed call returns a value.
        val sdkConfig = sdkConfig
        try {
            val httpClient = httpClient
            val response = httpClient.get {
                // Uses getTokenApiBaseUrl, a different base from the user endpoints below, which
                // use getRemoteBaseApiUrl.
                url { takeFrom("${sdkConfig.getTokenApiBaseUrl()}/v2/tokenNonce") }
            }
            val apiResponse: ApiResponse<String> = response.body()
            var tokenNonce = when (apiResponse.errno) {
                200 -> {
                    // Only errno 200 refreshes the last generate time. Error replies leave it
                    // unchanged.
                    sdkConfig.getTokenNonceHolder().updateLastGenerateTime()
                    apiResponse.data
                }

                1312 -> {
                    1312 as String
                }

                else -> {
                    //错误处理
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    //token非法时

                    if (apiResponse.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        // The holder is marked invalid before the exception is thrown, so this
                        // state persists even when the caller catches the error.
                        sdkConfig.getTokenNonceHolder().markTokenAsInvalid(true)
                    }

                    // Carries the server's errno, msg and errDetail so callers can branch on the
                    // errno.
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }

            return tokenNonce
        } catch (e: Exception) {
            e.printStackTrace()
            // Every branch logs and rethrows the same exception unchanged. Nothing is swallowed or
            // wrapped, so ktor's ClientRequestException and ServerResponseException reach the
            // caller as they are. An ApiException thrown in the try block also passes through
            // here, so it is logged twice.
            when (e) {
                is ApiException -> {
                    Logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     *
     * 获取更新过的资源列表
     * @param lastSyncKey  上次拉取新数据时候lastSyncKey
     */
    suspend fun getUpdatedResourceList(lastSyncKey: Long): List<SyncResourceDetailResponse> {
        // Fetches resources changed since lastSyncKey. Errors are handled exactly as in
        // getTokenNonce.
        val sdkConfig = sdkConfig
        try {
            val httpClient = httpClient
            val response = httpClient.get {
                url {
                    takeFrom("${sdkConfig.getRemoteBaseApiUrl()}/v1/user/updatedResourceList")
                    // Sent as a query parameter. Pass the key kept from the previous pull.
                    parameter("lastSyncKey", lastSyncKey)
                }
            }
            val apiResponse: ApiResponse<List<SyncResourceDetailResponse>> =
                response.body()
            var tokenNonce = when (apiResponse.errno) {
                200 -> {
                    sdkConfig.getTokenNonceHolder().updateLastGenerateTime()
                    apiResponse.data
                }

                1312 -> {
                    1312 as List<SyncResourceDetailResponse>
                }

                else -> {
                    //错误处理
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    //token非法时

                    if (apiResponse.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.getTokenNonceHolder().markTokenAsInvalid(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }

            return tokenNonce
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }


    /**
     * Returns the account status taken from data when errno is 200.
     */
    suspend fun getUserAccountStatus(): Int{
        val sdkConfig = sdkConfig
        try {
            val httpClient = httpClient
            val response = httpClient.get {
                url {
                    takeFrom("${sdkConfig.getRemoteBaseApiUrl()}/v1/user/account/status")
                }
            }
            val apiResponse: ApiResponse<Int> =
                response.body()
            var tokenNonce = when (apiResponse.errno) {
                200 -> {
                    sdkConfig.getTokenNonceHolder().updateLastGenerateTime()
                    apiResponse.data
                }

                1312 -> {
                    // For errno 1312 the number 1312 itself is returned in place of data, so a
                    // caller receives the same value as a data status of 1312.
                    1312
                }

                else -> {
                    //错误处理
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    //token非法时

                    if (apiResponse.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.getTokenNonceHolder().markTokenAsInvalid(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }

            return tokenNonce
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }
}
