package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q as SdkConfig
import com.pelnetec.talnenia.constants.UserDataType
import com.pelnetec.talnenia.entity.SyncDataEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.feedback.FeedbackSaveEntity
import com.pelnetec.talnenia.entity.shelf.SyncProgressEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.github.aakira.napier.Napier

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom

import java.util.ArrayList

class TalneNiaApi(private val sdkConfig: SdkConfig) {

    /**
     * getUId() is read once, when this instance is built, and that value is what
     * Client.createClient receives for the life of the instance.
     */
    private val httpClient = Client.createClient(sdkConfig.getUId())

    // 保存反馈
    suspend fun saveFeedback(entity: FeedbackSaveEntity?): String? {
        try {
            val response = httpClient.post {
                url {
                    // The host and path are joined as plain strings. If getHost() ended in "/",
                    // the URL would get a double slash.
                    takeFrom(sdkConfig.getHost() + "/v1/user/feedback/save")
                    // contentType and setBody are written inside url{} but act on the enclosing
                    // request builder. The entity goes out as the JSON request body.
                    contentType(ContentType.Application.Json)
                    setBody(entity)
                }
            }.body<ApiResponse<String>>()
            // The errno field in the body decides the outcome, not the HTTP status. A response
            // that parses but carries a non-200 errno still ends in ApiException.
            return when (response.errno) {
                200 -> {
                    // Only errno 200 reports success to the token state. A 200 with null data
                    // returns null, so callers must handle null as well as an exception.
                    sdkConfig.getTokenState().onRequestSucceeded()
                    response.data
                }

                // errno 1312 is cast to the result type
                1312 -> 1312 as String

                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    // Only 401 marks the token invalid. Any other non-200 errno throws without
                    // touching token state.
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.getTokenState().setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (exception: Exception) {
            // Each failure is therefore logged twice: once as a stack trace, once through Napier.
            exception.printStackTrace()

            when (exception) {
                is ApiException -> {
                    Napier.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is SDKException -> {
                    Napier.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                else -> {
                    Napier.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    // 同步书籍信息
    suspend fun syncBookDataWithType(
        type: UserDataType,
        syncKey: Long,
        limit: Int
    ): ArrayList<SyncDataEntity>? {
        try {
            val response = httpClient.get {
                url {
                    takeFrom(sdkConfig.getHost() + "/v1/sync/download")
                    // Each parameter becomes a query string pair. For example, syncKey 0 and limit
                    // 50 give ?lastSyncKey=0&dataType=<type.value>&limit=50.
                    parameter("lastSyncKey", syncKey)
                    parameter("dataType", type.value)
                    parameter("limit", limit)
                }
            }.body<ApiResponse<java.util.ArrayList<SyncDataEntity>>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.getTokenState().onRequestSucceeded()
                    response.data
                }

                // errno 1312 is cast to the result type
                1312 -> 1312 as ArrayList<SyncDataEntity>

                else -> {
                    // The errno is logged before the 401 check, so every rejected response leaves
                    // a log line whether or not the token state changes.
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.getTokenState().setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()

            when (exception) {
                is ApiException -> {
                    Napier.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is SDKException -> {
                    Napier.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                else -> {
                    Napier.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    // 同步阅读进度
    suspend fun syncReadProgressData(lastSyncKey: Long): ArrayList<SyncProgressEntity>? {
        try {
            val response = httpClient.get {
                url {
                    takeFrom(sdkConfig.getHost() + "/v2/sync/progress/list")
                    // lastSyncKey is sent as given. This endpoint takes no dataType or limit,
                    // unlike the book sync above.
                    parameter("lastSyncKey", lastSyncKey)
                }
            }.body<ApiResponse<java.util.ArrayList<SyncProgressEntity>>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.getTokenState().onRequestSucceeded()
                    response.data
                }

                // errno 1312 is cast to the result type
                1312 -> 1312 as ArrayList<SyncProgressEntity>

                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.getTokenState().setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()

            when (exception) {
                is ApiException -> {
                    Napier.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is SDKException -> {
                    Napier.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                else -> {
                    Napier.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }


}
