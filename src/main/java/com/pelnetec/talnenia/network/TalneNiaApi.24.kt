package com.pelnetec.talnenia.network

import com.pelnetec.talnenia.entity.SyncDataEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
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

// Suspend calls to the TalneNia server. Each one reads an ApiResponse and
// handles its errno and any exception the same way.
internal class TalneNiaApi(
    private val sdkConfig: WD_SdkConfig,
    private val httpClient: HttpClient
) {
    /**
     * Only ApiException is declared, so only ApiException reaches Swift or Objective-C callers as
     * an error. The other calls here declare nothing.
     */
    @Throws(ApiException::class)
    suspend fun updateInAppPurchaseReceipt(receipt: String, transactionId: String): String? {
        // This check runs before the request is built, so anything it throws means no request is
        // sent.
        sdkConfig.checkUserLogin()
        val formParameters = Parameters.build {
            append("receipt", receipt)
            append("transactionId", transactionId)
        }
        try {
            val response = httpClient.post {
                url {
                    takeFrom("${sdkConfig.getApiHost()}/v1/user/inAppPurchase/receipt")
                }
                setBody(FormDataContent(formParameters))
            }.body<ApiResponse<String>>()
            // Success or failure comes from errno in the response body, not the HTTP status. A 200
            // clears the invalid-token mark, a 401 sets it, and every other code except 1312 ends
            // in ApiException.
            return when (response.errno) {
                200 -> {
                    // Any successful call clears an earlier invalid-token mark. The data field is
                    // returned as is, including null.
                    sdkConfig.target().undoInvalidToken()
                    response.data
                }
                1312 -> {
                    1312 as String
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    // A 401 marks the token invalid and is still thrown as ApiException, so
                    // callers see the error as well.
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.target().markTokenInvalid()
                    }
                    // Carries the server's errno, msg and errDetail so callers can tell failures
                    // apart.
                    throw ApiException(
                        response.errno,
                        response.msg,
                        response.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            // Every branch rethrows the same exception, and only the log label differs.
            // ApiException is checked first so that errno failures thrown above are logged under
            // their own label. Catching Exception also catches coroutine cancellation, which is
            // logged as Other Exception and rethrown.
            e.printStackTrace()
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else {
                Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                throw e
            }
        }
    }

    /**
     * Sends the whole dataJson as the single batchData form field. The same errno handling applies
     * as in the receipt call.
     */
    suspend fun updateShelfBookResource(dataJson: String): List<SyncResourceDetailResponse>? {
        // Logs the full payload at debug level before sending.
        Napier.d(dataJson, tag = "WDBokApi")
        try {
            val response = httpClient.post {
                // Content type and body are set on the request from inside the url block.
                url {
                    takeFrom("${sdkConfig.getApiHost()}${ApiPath.UPDATE_RESOURCE}")
                    // The form is sent as application/x-www-form-urlencoded, the same encoding
                    // used in uploadData.
                    contentType(ContentType.Application.FormUrlEncoded)
                    setBody(
                        FormDataContent(
                            Parameters.build {
                                append("batchData", dataJson)
                            }
                        )
                    )
                }
            }.body<ApiResponse<List<SyncResourceDetailResponse>>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.target().undoInvalidToken()
                    response.data
                }
                1312 -> {
                    1312 as List<SyncResourceDetailResponse>
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.target().markTokenInvalid()
                    }
                    throw ApiException(
                        response.errno,
                        response.msg,
                        response.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else {
                Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                throw e
            }
        }
    }

    /**
     * Posts batchData to the sync upload path and returns the entities the server sends back. The
     * errno and exception handling match the calls above.
     */
    suspend fun uploadData(batchData: String): ArrayList<SyncDataEntity>? {
        try {
            val response = httpClient.post {
                url {
                    takeFrom("${sdkConfig.getApiHost()}/v1/sync/upload")
                }
                // Here the content type and body are set on the request directly, outside the url
                // block.
                contentType(ContentType.Application.FormUrlEncoded)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("batchData", batchData)
                        }
                    )
                )
            }.body<ApiResponse<ArrayList<SyncDataEntity>>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.target().undoInvalidToken()
                    response.data
                }
                1312 -> {
                    1312 as ArrayList<SyncDataEntity>
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.target().markTokenInvalid()
                    }
                    throw ApiException(
                        response.errno,
                        response.msg,
                        response.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else {
                Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                throw e
            }
        }
    }
}
