package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.shelf.ReportProgressResponseEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import java.util.ArrayList

/**
 * Wraps the SDK's upload endpoints. Each call posts one form field named "batchData". Callers get
 * either the decoded data or the original exception after it has been logged.
 */
class TalneNiaApi internal constructor(
    val sdkConfig: q,
    private val httpClient: HttpClient,
) {

    /**
     *  上传异常日志
     */
    suspend fun uploadExceptionLogger(batchDataJson: String): String? {
        return try {
            val httpResponse = httpClient.post {
                url(sdkConfig.w() + "v1/log/report")
                contentType(ContentType.Application.Json)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("batchData", batchDataJson)
                        },
                    ),
                )
            }.body<ApiResponse<String>>()
            // Only errno 200 yields data. Every other errno except 1312 ends in an ApiException
            // carrying errno, msg and errDetail.
            when (httpResponse.errno) {
                200 -> {
                    // This runs only after a 200 errno and before the data is returned.
                    sdkConfig.j().p()
                    httpResponse.data
                }
                1312 -> 1312 as String
                else -> {
                    c.e("Invalid response errno ${httpResponse.errno}", tag = "ResponseHandler")
                    // A 401 sets sdkConfig.j().v(true) before throwing, so the flag stays set even
                    // though the caller only sees the exception.
                    if (httpResponse.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(
                        httpResponse.errno,
                        httpResponse.msg,
                        httpResponse.errDetail,
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Every branch logs and rethrows the same exception unchanged, so callers can still
            // match on its type. The ApiException thrown above also lands here, so a bad errno is
            // logged twice.
            when (e) {
                is ApiException -> {
                    c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     *  上传阅读进度
     */
    suspend fun uploadProgress(batchData: String): ArrayList<ReportProgressResponseEntity>? {
        return try {
            val httpResponse = httpClient.post {
                url(sdkConfig.v() + "/v2/sync/progress/report")
                contentType(ContentType.Application.Json)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("batchData", batchData)
                        },
                    ),
                )
            }.body<ApiResponse<ArrayList<ReportProgressResponseEntity>>>()
            // Same errno handling as uploadExceptionLogger: 200 returns the list, and 401 sets the
            // flag before the ApiException.
            when (httpResponse.errno) {
                200 -> {
                    sdkConfig.j().p()
                    httpResponse.data
                }
                1312 -> 1312 as ArrayList<ReportProgressResponseEntity>
                else -> {
                    c.e("Invalid response errno ${httpResponse.errno}", tag = "ResponseHandler")
                    // The flag is set before the throw, so it persists even though this call
                    // fails.
                    if (httpResponse.errno == 401) {
                        c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(
                        httpResponse.errno,
                        httpResponse.msg,
                        httpResponse.errDetail,
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // This logs and rethrows like uploadExceptionLogger and never swallows a failure.
            when (e) {
                is ApiException -> {
                    c.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }

    }

}
