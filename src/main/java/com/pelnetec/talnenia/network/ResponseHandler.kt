/*
 * Turns an HTTP response into the ApiResponse envelope and maps its errno to a typed result or a
 * thrown ApiException, updating the stored token-invalid flag. Every exception, from the request,
 * decoding or the errno check, is logged and rethrown.
 */
package com.pelnetec.talnenia.network

import app.image.SdkConfig
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.HttpResponse
import io.github.aakira.napier.Napier as Logger

@Throws(ApiException::class)
internal suspend inline fun <reified T: Any> SdkConfig.handleResponse(block: () -> HttpResponse): T? {
    try {
        // A body that fails to decode lands in the catch below and is rethrown.
        val data: ApiResponse<T> = block.invoke().body()
        val res: T? = when (data.errno) {
            200 -> {
                userSettings.setTokenInvalid(false)
                data.data
            }
            // errno 1312 is handed back to the caller as the result itself
            1312 -> 1312 as? T
            else -> {
                Logger.e("Invalid response errno ${data.errno}", tag = "ResponseHandler")
                if (data.errno == 401) {
                    Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    // Set before the throw so a 401 still marks the token invalid for later calls.
                    userSettings.setTokenInvalid(true)
                }
                throw ApiException(data.errno, data.msg, data.errDetail)
            }
        }

        return res
    } catch (e: Exception) {
        e.printStackTrace()
        when (e) {
            is ApiException -> Logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
            is SDKException -> Logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
            is ClientRequestException -> Logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
            is ServerResponseException -> Logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
            else -> Logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
        }
        throw e
    }
}
