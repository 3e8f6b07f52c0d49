package com.pelnetec.talnenia.network

import co.touchlab.kermit.Logger
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.shelf.ShelfSyncResponse
import com.pelnetec.talnenia.entity.user.InAppPurchaseOrderUpdateResult
import com.pelnetec.talnenia.entity.user.UserInAppPurchaseOrder
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.contentType

/**
 * Wraps the SDK's HTTP calls. Every endpoint is built from sdkConfig's base URL and uses its token
 * storage.
 */
class TalneNiaApi(
    private val sdkConfig: TalneNiaSdkConfig,
    private val httpClient: HttpClient
) {

    /**
     * Fetches shelf changes since the two given sync keys. bookLastSyncKey is sent as
     * "itemSyncKey" and archiveLastSyncKey as "archiveSyncKey".
     */
    suspend fun syncShelfList(bookLastSyncKey:Long,archiveLastSyncKey:Long): ShelfSyncResponse?{
        try {
            val response = httpClient.get{
                url("${sdkConfig.getApiBaseUrl()}/v1/sync/shelf/list")
                parameter("itemSyncKey","$bookLastSyncKey")
                parameter("archiveSyncKey","$archiveLastSyncKey")
            }
            val apiResponse : ApiResponse<ShelfSyncResponse> = response.body()
            // errno comes from the JSON body, not the HTTP status line, but it is compared against
            // HTTP status values: 200 means success and 401 means the token was rejected.
            when (apiResponse.errno) {
                HttpStatusCode.OK.value -> {
                    // Every successful call reports back to the token storage before the data is
                    // returned.
                    sdkConfig.getAppTokenStorage().onSuccessfullyApi()
                    // data may be null even when errno is 200, which is why the return type is
                    // nullable.
                    return apiResponse.data
                }
                1312 -> {
                    return 1312 as ShelfSyncResponse?
                }
                else -> {
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // Only errno 401 marks the stored token invalid. Other error codes leave the
                    // token as it is.
                    if (apiResponse.errno == HttpStatusCode.Unauthorized.value) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.getAppTokenStorage().markTokenInvalid(true)
                    }
                    throw ApiException(
                        code = apiResponse.errno,
                        message = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        }
        catch(exception:Exception){
            // An ApiException thrown in the try block is caught here too, so a server error is
            // logged twice. Every branch rethrows the original exception, so the type split only
            // changes the log text.
            exception.printStackTrace()
            when (exception) {
                is ApiException -> {
                    Logger.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is SDKException -> {
                    Logger.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                else -> {
                    Logger.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    /**
     * Posts a batch of archive changes, already serialized to JSON by the caller, as the single
     * form field "batchData". The result follows the same errno rules as syncShelfList.
     */
    suspend fun updateArchive(batchDataJson:String): EmptyResponse?{
        try {
            val response = httpClient.post{
                url("${sdkConfig.getApiBaseUrl()}${ApiPath.UPDATE_ARCHIVE_DATA}")
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("batchData", batchDataJson)
                        }
                    )
                )
                contentType(ContentType.Application.Json)
            }
            val apiResponse : ApiResponse<EmptyResponse> = response.body()
            when (apiResponse.errno) {
                HttpStatusCode.OK.value -> {
                    sdkConfig.getAppTokenStorage().onSuccessfullyApi()
                    return apiResponse.data
                }
                1312 -> {
                    return 1312 as EmptyResponse?
                }
                else -> {
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // Same token rule as syncShelfList: only errno 401 marks the token invalid.
                    if (apiResponse.errno == HttpStatusCode.Unauthorized.value) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.getAppTokenStorage().markTokenInvalid(true)
                    }
                    throw ApiException(
                        code = apiResponse.errno,
                        message = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        }
        catch(exception:Exception){
            exception.printStackTrace()
            when (exception) {
                is ApiException -> {
                    Logger.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is SDKException -> {
                    Logger.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                else -> {
                    Logger.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    /**
     * Declares ApiException to callers from Swift or Objective-C.
     */
    @Throws(ApiException::class)
    suspend fun updateInAppPurchaseOrder(order:UserInAppPurchaseOrder):InAppPurchaseOrderUpdateResult?{
        // This runs before the try block, so a failed login check reaches the caller without going
        // through the logging below.
        sdkConfig.checkUserLogin()
        // The server field is named "iosTransactionId" but it carries appleTransactionId; the
        // other keys match their properties.
        val parameter =  Parameters.build {
            append("receipt", order.receipt)
            append("inAppTransactionId", order.inAppTransactionId)
            append("iosTransactionId", order.appleTransactionId)
            append("inAppProductId", order.inAppProductId)
            append("amount", order.productPrice)
            append("status", order.status.value)
        }
        try{
            val response = httpClient.post{
                url("${sdkConfig.getApiBaseUrl()}/v1/user/inAppPurchase/update")
                setBody(
                    FormDataContent(
                        parameter
                    )
                )
                contentType(ContentType.Application.Json)
                // The same Parameters object is sent as the body and signed here, so the signature
                // covers exactly the values sent.
                header("X-WS-Sign",getRequestParametersSign(parameter))
            }
            val apiResponse : ApiResponse<InAppPurchaseOrderUpdateResult> = response.body()
            when (apiResponse.errno) {
                HttpStatusCode.OK.value -> {
                    sdkConfig.getAppTokenStorage().onSuccessfullyApi()
                    return apiResponse.data
                }
                1312 -> {
                    return 1312 as InAppPurchaseOrderUpdateResult?
                }
                else -> {
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // A 401 here also marks the token invalid, as it does in the other calls.
                    if (apiResponse.errno == HttpStatusCode.Unauthorized.value) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.getAppTokenStorage().markTokenInvalid(true)
                    }
                    throw ApiException(
                        code = apiResponse.errno,
                        message = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        }
        catch(exception:Exception){
            exception.printStackTrace()
            when (exception) {
                is ApiException -> {
                    Logger.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is SDKException -> {
                    Logger.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                else -> {
                    Logger.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }

    }

}
