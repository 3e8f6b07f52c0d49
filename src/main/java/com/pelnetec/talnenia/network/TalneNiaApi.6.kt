package com.pelnetec.talnenia.network

import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.shelf.FileEncryptionKeyEntity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import com.pelnetec.talnenia.entity.store.ProductPageListEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url

class TalneNiaApi(
    internal val sdkConfig: SDKConfig,
    private val httpClient: HttpClient,
) {

    suspend fun getBookDetailInfo(productId: Long): ProductDetailEntity? {
        return try {
            val response = httpClient.get {
                url("${sdkConfig.getBaseUrl()}${ApiPath.productDetailInfo(productId)}")
            }.body<ApiResponse<ProductDetailEntity>>()

            // Runs inside the try, so an ApiException thrown here is logged by the catch below and
            // rethrown unchanged.
            handleResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            // Every branch rethrows the same exception; the branches differ only in the log label.
            // A null result therefore only ever comes from a null data field, never from a
            // failure. A coroutine CancellationException also reaches the else branch and is
            // rethrown, so cancellation is not swallowed.
            when (e) {
                is ApiException -> {
                    logError("ApiException: ${e.message}")
                    throw e
                }

                is SDKException -> {
                    logError("SDKException: ${e.message}")
                    throw e
                }

                is ClientRequestException -> {
                    logError("ClientRequestException: ${e.message}")
                    throw e
                }

                is ServerResponseException -> {
                    logError("ServerResponseException: ${e.message}")
                    throw e
                }

                else -> {
                    logError("Other Exception: ${e.message}")
                    throw e
                }
            }
        }
    }

    suspend fun getBookEncryptionKey(fileId: String): FileEncryptionKeyEntity? {
        return try {
            val response = httpClient.get {
                url("${sdkConfig.getBaseUrl()}${ApiPath.encryptionKey(fileId)}")
            }.body<ApiResponse<FileEncryptionKeyEntity>>()
            handleResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    logError("ApiException: ${e.message}")
                    throw e
                }

                is SDKException -> {
                    logError("SDKException: ${e.message}")
                    throw e
                }

                is ClientRequestException -> {
                    logError("ClientRequestException: ${e.message}")
                    throw e
                }

                is ServerResponseException -> {
                    logError("ServerResponseException: ${e.message}")
                    throw e
                }

                else -> {
                    logError("Other Exception: ${e.message}")
                    throw e
                }
            }
        }
    }

    suspend fun getCategoryBookList(categoryId: Long, page: Int): ProductPageListEntity? {
        return try {
            val response = httpClient.get {
                url("${sdkConfig.getBaseUrl()}${ApiPath.productList(categoryId)}")
                // The page number is sent as a query parameter on the category list URL.
                parameter("page", page.toString())
            }.body<ApiResponse<ProductPageListEntity>>()
            handleResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    logError("ApiException: ${e.message}")
                    throw e
                }

                is SDKException -> {
                    logError("SDKException: ${e.message}")
                    throw e
                }

                is ClientRequestException -> {
                    logError("ClientRequestException: ${e.message}")
                    throw e
                }

                is ServerResponseException -> {
                    logError("ServerResponseException: ${e.message}")
                    throw e
                }

                else -> {
                    logError("Other Exception: ${e.message}")
                    throw e
                }
            }
        }
    }

    /**
     * Maps the envelope to its payload: errno 200 yields data, which may itself be null; every
     * errno other than 200 or 1312 throws, never returning.
     */
    private inline fun <reified T> handleResponse(response: ApiResponse<T>): T? {
        return when (response.errno) {
            // Errno 1312 is handed back as the result itself instead of raising an error
            1312 -> 1312 as T
            // The auth version is confirmed only on success, before the data is handed back.
            200 -> {
                sdkConfig.getAuth().confirmVersion()
                response.data
            }

            else -> {
                logError("Invalid response errno ${response.errno}")
                handleErrorResponse(response.errno,response.msg,response.errDetail)
            }
        }
    }



    /**
     * Always throws, so callers can use it as an expression of type Nothing.
     */
    private fun handleErrorResponse(errorCode: Int, errorMsg: String?, errDetail: String?): Nothing {
        if (errorCode == 401) {
            // Mark token as invalid
            logError("Invalid token, mark token as invalid")
            // The session is flagged first, and the ApiException still propagates afterwards.
            sdkConfig.getAuth().setSessionInvalid(true)
        }
        throw ApiException(errorCode, errorMsg, errDetail)
    }

    private fun logError(message: String) {
        logger.e(message, tag = "ResponseHandler")
    }
}
