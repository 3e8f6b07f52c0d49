package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.microsoft.clarity.rd.a_2
import com.pelnetec.talnenia.entity.EphemeraKeyEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.feedback.FeedbackDetailEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackStatusEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.url

/**
 * Each call sends a GET, decodes the ApiResponse envelope and branches on its errno field. Any
 * failure ends in a thrown exception, never a null return.
 */
class TalneNiaApi(
    val sdkConfig: q,
    private val httpClient: a_2
) {

    suspend fun getEphemeralKeyEntity(): EphemeraKeyEntity? {
        return try {
            val httpResponse = httpClient.get {
                // The path is appended to sdkConfig.v() as plain text. Since the path starts with
                // "/", that value must not end with one, or the URL gets a double slash.
                url(sdkConfig.v() + "/v1/payment/stripe/ephemeral_keys")
            }
            val result = httpResponse.body<ApiResponse<EphemeraKeyEntity?>>()
            // errno is read from the decoded body, not the HTTP status. A body errno other than
            // 200 or 1312 ends in ApiException even when the transport succeeded.
            when (result.errno) {
                200 -> {
                    sdkConfig.j().p()
                    // A null here means the server sent errno 200 with no data. It does not mean
                    // the request failed.
                    result.data
                }
                1312 -> 1312 as EphemeraKeyEntity?
                else -> {
                    c.e("Invalid response errno ${result.errno}", tag = "ResponseHandler")
                    // The token is flagged invalid before the throw, so the flag is set even
                    // though the caller only sees the exception.
                    if (result.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    // This ApiException is caught by the catch block below and rethrown, so it
                    // gets logged twice.
                    throw ApiException(result.errno, result.msg, result.errDetail)
                }
            }
        } catch (e: Exception) {
            // Every branch rethrows the same exception it caught. Coroutine cancellation therefore
            // still propagates, and the type checks only choose the log text.
            e.printStackTrace()
            if (e is ApiException) {
                c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is SDKException) {
                c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ClientRequestException) {
                c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ServerResponseException) {
                c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            throw e
        }
    }

    suspend fun getFeedbackDetailList(feedbackId: Long): List<FeedbackDetailEntity>? {
        return try {
            val httpResponse = httpClient.get {
                url(sdkConfig.v() + ApiPath.getFeedbackDetail(feedbackId))
            }
            val result = httpResponse.body<ApiResponse<List<FeedbackDetailEntity>?>>()
            when (result.errno) {
                200 -> {
                    sdkConfig.j().p()
                    result.data
                }
                // Same errno handling as getEphemeralKeyEntity, applied to a list payload.
                1312 -> 1312 as List<FeedbackDetailEntity>?
                else -> {
                    c.e("Invalid response errno ${result.errno}", tag = "ResponseHandler")
                    if (result.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(result.errno, result.msg, result.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is SDKException) {
                c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ClientRequestException) {
                c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ServerResponseException) {
                c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            throw e
        }

    }

    suspend fun getFeedbackStatus(): FeedbackStatusEntity? {
        return try {
            val httpResponse = httpClient.get {
                url(sdkConfig.v() + "/v1/user/feedback/status")
            }
            val result = httpResponse.body<ApiResponse<FeedbackStatusEntity?>>()
            when (result.errno) {
                200 -> {
                    sdkConfig.j().p()
                    result.data
                }
                // Same errno handling as getEphemeralKeyEntity, applied to the feedback status
                // payload.
                1312 -> 1312 as FeedbackStatusEntity?
                else -> {
                    c.e("Invalid response errno ${result.errno}", tag = "ResponseHandler")
                    if (result.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(result.errno, result.msg, result.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is SDKException) {
                c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ClientRequestException) {
                c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ServerResponseException) {
                c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            throw e
        }
    }

}
