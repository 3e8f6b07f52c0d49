package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.store.SuggestProductList
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import java.util.HashMap

class TalneNiaApi(private val sdkConfig: q) {
    private val httpClient: HttpClient = com.pelnetec.talnenia.network.getHttpClient(sdkConfig)

    @Throws(SDKException::class, ClientRequestException::class, ServerResponseException::class, ApiException::class)
    suspend fun getProductWebUrl(productId: Long): String? {
        try {
            val httpResponse = httpClient.request {
                method = HttpMethod.Get
                url("${sdkConfig.v()}/v1/store/product/web")
                parameter("productId", productId)
            }
            // The status is read from errno in the JSON envelope, not from the HTTP status, so a
            // 200 HTTP reply can still end in the else branch.
            val apiResponse: ApiResponse<String?> = httpResponse.call.body()
            when (apiResponse.errno) {
                200 ->{
                    // Called only on errno 200, before the data is returned; a null data field is
                    // passed through as null.
                    sdkConfig.j().p()
                    return apiResponse.data
                }
                1312 ->{
                    return 1312 as String?
                }
                else ->{
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // The token is flagged before the throw, so the flag stays set even though the
                    // caller receives an ApiException.
                    if (apiResponse.errno == 401){
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            // The same exception object is rethrown, so callers see its original type; an
            // ApiException thrown above is logged again here.
            throw e
        }
    }

    @Throws(SDKException::class, ClientRequestException::class, ServerResponseException::class, ApiException::class)
    suspend fun getPurchasedList(lastSyncKey: Long): List<SyncPurchasedResponse>? {
        try {
            val httpResponse = httpClient.request {
                method = HttpMethod.Get
                url("${sdkConfig.v()}/v1/user/purchasedList")
                // lastSyncKey is sent as the decimal text of the Long, for example 0 becomes
                // "lastSyncKey=0".
                parameter("lastSyncKey", lastSyncKey)
            }
            val apiResponse: ApiResponse<List<SyncPurchasedResponse>?> = httpResponse.call.body()
            when (apiResponse.errno) {
                200 ->{
                    sdkConfig.j().p()
                    return apiResponse.data
                }
                1312 ->{
                    @Suppress("UNCHECKED_CAST")
                    return 1312 as List<SyncPurchasedResponse>?
                }
                else ->{
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // Only errno 401 flags the token; every other non-200, non-1312 errno just
                    // throws.
                    if (apiResponse.errno == 401){
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)            }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    @Throws(SDKException::class, ClientRequestException::class, ServerResponseException::class, ApiException::class)
    suspend fun getRecommendProductListByAPI(api: String?, paramsMap: HashMap<String, String>?): SuggestProductList? {
        try {
            // A null paramsMap adds no query parameters; HashMap iteration gives no fixed
            // parameter order.
            val httpResponse = httpClient.request {
                method = HttpMethod.Get
                // api is appended to the base URL with no separator, so it must carry its own
                // leading slash; a null api inserts the text "null".
                url("${sdkConfig.v()}$api")

                // 动态添加查询参数
                paramsMap?.forEach { (key, value) ->
                    parameter(key, value)
                }
            }
            val apiResponse: ApiResponse<SuggestProductList?> = httpResponse.call.body()
            when (apiResponse.errno) {
                200 ->{
                    sdkConfig.j().p()
                    return apiResponse.data
                }
                1312 ->{
                    return 1312 as SuggestProductList?
                }
                else ->{
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401){
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }


}
