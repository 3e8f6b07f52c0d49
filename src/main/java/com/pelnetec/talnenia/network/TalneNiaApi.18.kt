package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import com.pelnetec.talnenia.entity.user.WalletBalanceEntity
import com.pelnetec.talnenia.entity.user.WalletTransactionEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.takeFrom

/**
 * sdkConfig and httpClient are lateinit, so both must be assigned before any call; reading either
 * one earlier throws UninitializedPropertyAccessException.
 */
internal class TalneNiaApi {

    lateinit var sdkConfig: q

    private lateinit var httpClient: HttpClient


    suspend fun getWalletBalance(): WalletBalanceEntity? {
        // This runs before the request is built, so it happens even when the request later fails.
        sdkConfig.s()
        try {

            val response : HttpResponse = httpClient.get {
                url.takeFrom(sdkConfig.v() + "/v1/user/wallet/balance")
            }

            val apiResponse: ApiResponse<WalletBalanceEntity?> = response.body()

            // Success is decided by errno in the response body, not by the HTTP status. On 200,
            // data may still be null and is returned as it is.
            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.j().p()
                    return apiResponse.data
                }
                1312 -> {
                    // The errno itself is cast to the result type
                    return 1312 as WalletBalanceEntity?
                }
                else -> {
                    c.e(msg = "Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")

                    // A 401 errno calls sdkConfig.j().v(true) before the throw. Every other errno
                    // besides 200 and 1312 only logs and throws.
                    if (apiResponse.errno == 401) {
                        c.e(msg = "Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }

                    // This ApiException is caught by the handler below, logged a second time and
                    // rethrown.
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Every branch rethrows the same exception object, and only the log text differs.
            // Callers always get the original type, and nothing is turned into a null result.
            when (e) {
                is ApiException -> {
                    c.e(msg = "ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e(msg = "SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e(msg = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e(msg = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e(msg = "Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    suspend fun getWalletTransactions(lastUpdateTime: Long): List<WalletTransactionEntity>? {
        // This follows the same order as getWalletBalance: sdkConfig.s() runs first, then the
        // request.
        sdkConfig.s()
        try {

            val response : HttpResponse = httpClient.get {
                url.takeFrom(sdkConfig.v() + "/v1/user/wallet/transactions")
                // The value is sent as a decimal query value, for example lastUpdateTime=0 gives
                // ?lastUpdateTime=0.
                parameter("lastUpdateTime", lastUpdateTime)
            }

            val apiResponse: ApiResponse<List<WalletTransactionEntity>?> = response.body()

            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.j().p()
                    return apiResponse.data
                }
                1312 -> {
                    // The errno itself is cast to the result type
                    return 1312 as List<WalletTransactionEntity>?
                }
                else -> {
                    c.e(msg = "Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")

                    if (apiResponse.errno == 401) {
                        c.e(msg = "Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }

                    // Any errno other than 200 or 1312 ends here, with the server's msg and
                    // errDetail carried in the exception.
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    c.e(msg = "ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e(msg = "SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e(msg = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e(msg = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e(msg = "Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    suspend fun getWidgetContainerList_V2(lastSyncKey:Long): List<WidgetContainerCombineEntity>? {
        // Unlike the two wallet calls, this one does not call sdkConfig.s() before the request.
        try {
            val response : HttpResponse = httpClient.get {
                url.takeFrom(sdkConfig.v() + "/v2/app/widget/containers")
                // The language parameter is read from sdkConfig on every call, so a change there
                // applies to the next request.
                parameter("language", sdkConfig.h().value)
                // syncKey is passed through unchanged as a query value, and zero is sent as
                // syncKey=0.
                parameter("syncKey", lastSyncKey)
            }

            val apiResponse: ApiResponse<List<WidgetContainerCombineEntity>?> = response.body()

            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.j().p()
                    return apiResponse.data
                }
                1312 -> {
                    // The errno itself is cast to the result type
                    return 1312 as List<WidgetContainerCombineEntity>?
                }
                else -> {
                    c.e(msg = "Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")

                    if (apiResponse.errno == 401) {
                        c.e(msg = "Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    c.e(msg = "ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e(msg = "SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e(msg = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e(msg = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e(msg = "Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

}
