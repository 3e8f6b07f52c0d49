package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c as parameter
import com.microsoft.clarity.fe.g
import com.microsoft.clarity.ie.j
import com.microsoft.clarity.ie.v
import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.microsoft.clarity.rd.a_2
import com.microsoft.clarity.ue.b
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import com.pelnetec.talnenia.entity.feedback.HelpArticleEntity
import com.pelnetec.talnenia.entity.store.BookFileDownloadEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

// Suspending requests that load feedback tags, a file download URL and a help article,
// each with the same response and exception handling.
@OptIn(ExperimentalStdlibApi::class)
class TalneNiaApi(
    private val sdkConfig: q,
    private val httpClient: a_2,
) {

    suspend fun getFeedbackTagList(entrance: Int): List<FeedbackTagEntity>? {
        try {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                // The query parameters go onto the URL formed by the sdkConfig.v() prefix plus
                // this fixed path.
                j("${sdkConfig.v()}/v1/user/feedback/tags")
                builder.parameter("entrance", entrance)
                // The language sent is the value of sdkConfig.h().
                builder.parameter("language", sdkConfig.h().value)
            }
            builder.m(v.b.a())
            val httpResponse = g(builder, httpClient).c()
            // typeOf keeps the generic argument, so the body is decoded as
            // ApiResponse<List<FeedbackTagEntity>> and not a bare ApiResponse; javaType needs the
            // class-level opt-in.
            val responseType = typeOf<ApiResponse<List<FeedbackTagEntity>>>()
            val response = httpResponse.t0()
                .a(b(responseType.javaType, ApiResponse::class, responseType)) as ApiResponse<List<FeedbackTagEntity>>

            // The outcome follows errno in the decoded body, not the HTTP status, and on 200 the
            // result is response.data, which may be null.
            return when (response.errno) {
                200 -> {
                    // This call happens only on errno 200, before the data is returned.
                    sdkConfig.j().p()
                    response.data
                }
                1312 -> 1312 as List<FeedbackTagEntity>
                else -> {
                    c.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    // Only errno 401 flags the token through sdkConfig.j().v(true); every other
                    // failing errno just throws.
                    if (response.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    // Any errno besides 200 and 1312 ends here, carrying errno, msg and errDetail
                    // to the caller.
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            // Each failure is printed, logged by type and rethrown unchanged, so callers still
            // catch the original class. The ApiException from the else branch is logged a second
            // time here.
            e.printStackTrace()
            when (e) {
                is ApiException -> c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    /**
     * This only makes ApiException part of the JVM signature for Java callers. The other two
     * methods throw it the same way without declaring it.
     */
    @Throws(ApiException::class)
    suspend fun getFileDownloadUrl(fileId: String): BookFileDownloadEntity? {
        try {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                // Here the file id is placed into the path by ApiPath.downloadUrl, not sent as a
                // query parameter.
                j("${sdkConfig.v()}${ApiPath.downloadUrl(fileId)}")
            }
            builder.m(v.b.a())
            val httpResponse = g(builder, httpClient).c()
            val responseType = typeOf<ApiResponse<BookFileDownloadEntity>>()
            val response = httpResponse.t0()
                .a(b(responseType.javaType, ApiResponse::class, responseType)) as ApiResponse<BookFileDownloadEntity>

            return when (response.errno) {
                200 -> {
                    sdkConfig.j().p()
                    response.data
                }
                1312 -> 1312 as BookFileDownloadEntity
                else -> {
                    c.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    suspend fun getHelpArticle(articleId: Long): HelpArticleEntity? {
        try {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                j("${sdkConfig.v()}/v1/app/help/article")
                // The article is selected by the "id" query parameter.
                builder.parameter("id", articleId)
            }
            builder.m(v.b.a())
            val httpResponse = g(builder, httpClient).c()
            val responseType = typeOf<ApiResponse<HelpArticleEntity>>()
            val response = httpResponse.t0()
                .a(b(responseType.javaType, ApiResponse::class, responseType)) as ApiResponse<HelpArticleEntity>

            return when (response.errno) {
                200 -> {
                    sdkConfig.j().p()
                    response.data
                }
                1312 -> 1312 as HelpArticleEntity
                else -> {
                    c.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

}
