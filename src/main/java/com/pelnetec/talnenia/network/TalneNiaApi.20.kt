package com.pelnetec.talnenia.network

import com.pelnetec.talnenia.SDKConfig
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

/**
 * Each call posts to the server, decodes the reply as ApiResponse<String> and maps errno to a
 * result or an ApiException. Every failure is logged and then rethrown to the caller.
 */
class TalneNiaApi(
    internal val sdkConfig: SDKConfig,
    private val httpClient: HttpClient
) {
    suspend fun makeNotificationRead(): String {
        try {
            val response =
                httpClient.post {
                    url {
                        // The URL is plain string concatenation, so the base URL and the path must
                        // join with exactly one slash between them.
                        takeFrom(sdkConfig.apiServerUrl + ApiPath.MAKE_NOTIFICATION_READ)
                    }
                }
            // If the body cannot be decoded as ApiResponse<String>, this throws and is reported
            // under "Other Exception" below.
            val apiResponse: ApiResponse<String> = response.body()

            return when (apiResponse.errno) {
                200 -> {
                    // Only a 200 reply records the token as valid.
                    sdkConfig.tokenState.markValid()
                    apiResponse.data
                }
                1312 -> {
                    // errno 1312 is handed back as the result value instead of raising an ApiException
                    1312 as String
                }
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // Only 401 marks the token invalid. Every other errno just raises an
                    // ApiException and leaves the token state unchanged.
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.tokenState.setInvalid(true)
                    }
                    // This is thrown inside the try, so the catch below logs it once more and
                    // rethrows the same instance.
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            // Every branch rethrows the caught exception unchanged. The branches differ only in
            // the log line, so callers always see the original type.
            e.printStackTrace()
            // Branches are tested in order, so an exception matching more than one type is logged
            // under the first match.
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun postDeviceToken(deviceToken: String, granted: Int): String {
        try {
            // Both fields are sent as form text. For example, granted = 1 is sent as "1".
            val formData = Parameters.build {
                append("deviceToken", deviceToken)
                append("granted", granted.toString())
            }
            val response = httpClient.post {
                url {
                    // This call goes to the user server, unlike the other calls, which use
                    // apiServerUrl.
                    takeFrom(sdkConfig.userServerUrl + "/v2/user/uploaddevicetoken")
                }
                // The content type must stay form-urlencoded to match the FormDataContent body set
                // on the next line.
                contentType(ContentType.Application.FormUrlEncoded)
                setBody(FormDataContent(formData = formData))
            }
            val apiResponse: ApiResponse<String> = response.body()

            return when (apiResponse.errno) {
                200 -> {
                    sdkConfig.tokenState.markValid()
                    apiResponse.data
                }
                1312 -> {
                    // errno 1312 is handed back as the result value instead of raising an ApiException
                    1312 as String
                }
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.tokenState.setInvalid(true)
                    }
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun postShoppingCartAdd(productId: Long, language: String): String {
        try {
            val response = httpClient.post {
                url {
                    takeFrom(sdkConfig.apiServerUrl + ApiPath.SHOPPING_CART_ADD)
                }
                contentType(ContentType.Application.FormUrlEncoded)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            // The form body carries only productId. For example, 42L is sent as
                            // productId=42.
                            append("productId", productId.toString())
                        }
                    )
                )
            }
            val apiResponse: ApiResponse<String> = response.body()

            // The errno handling is identical in all three calls. A change to one mapping has to
            // be repeated in the others to keep token state consistent.
            return when (apiResponse.errno) {
                200 -> {
                    sdkConfig.tokenState.markValid()
                    apiResponse.data
                }
                1312 -> {
                    // errno 1312 is handed back as the result value instead of raising an ApiException
                    1312 as String
                }
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.tokenState.setInvalid(true)
                    }
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

}
