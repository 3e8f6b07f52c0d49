package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.j0
import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.microsoft.clarity.rd.a_2
import com.pelnetec.talnenia.entity.SystemParamEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.store.SuggestProductList
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get

class TalneNiaApi(
    private val sdkConfig: q,
    private val httpClient: a_2,
) {
    private val logTag = "ResponseHandler"

    suspend fun getSuggestKeywords(): MutableList<String>? {
        return try {
            val response = httpClient.get {
                url {
                    j0.j(this, sdkConfig.v() + "/v1/store/suggest/keywords")
                }
            }.body<ApiResponse<MutableList<String>>>()
            // An ApiException thrown here lands in the catch below and is logged and rethrown as
            // is.
            return handleResponse(sdkConfig, response)
        } catch (e: Exception) {
            logAndThrow(e)
        }
    }

    suspend fun getSuggestProductList(typeKey: String, lastPublishId: Long): SuggestProductList? {
        return try {
            val response = httpClient.get {
                url {
                    j0.j(this, sdkConfig.v() + ApiPath.suggestProductList(typeKey))
                    // Takes the same sdkConfig.h().value that getSystemParam sends as "language".
                    j.c(this@get, "market", sdkConfig.h().value)
                    // Sent as a decimal string, e.g. 42 becomes "42".
                    j.c(this@get, "lastPublishId", lastPublishId.toString())
                }
            }.body<ApiResponse<SuggestProductList>>()
            return handleResponse(sdkConfig, response)
        } catch (e: Exception) {
            logAndThrow(e)
        }
    }

    suspend fun getSystemParam(paramsName: String): List<SystemParamEntity>? {
        return try {
            val response = httpClient.get {
                url {
                    j0.j(this, sdkConfig.v() + "/v1/app/system/param")
                    j.c(this@get, "language", sdkConfig.h().value)
                    j.c(this@get, "name", paramsName)
                }
            }.body<ApiResponse<List<SystemParamEntity>>>()
            return handleResponse(sdkConfig, response)
        } catch (e: Exception) {
            logAndThrow(e)
        }
    }

    /**
     * Maps the envelope to its payload: errno 200 returns data, which may itself be null; any
     * errno other than 200 or 1312 throws ApiException carrying errno, msg and errDetail.
     */
    private inline fun <reified T> handleResponse(
        sdkConfig: q,
        response: ApiResponse<T>,
    ): T? {
        return when (response.errno) {
            200 -> {
                sdkConfig.j().p()
                response.data
            }

            // errno 1312 itself is handed back as the result
            1312 -> 1312 as T
            else -> {
                c.e(
                    tag = logTag,
                    message = "Invalid response errno ${response.errno}"
                )
                // A 401 also passes true to sdkConfig.j().v before the throw, so that call runs
                // even though the caller only sees the exception.
                if (response.errno == 401) {
                    c.e(
                        tag = logTag,
                        message = "Invalid token, mark token as invalid"
                    )
                    sdkConfig.j().v(true)
                }
                throw ApiException(
                    code = response.errno,
                    msg = response.msg,
                    detail = response.errDetail
                )
            }
        }
    }

    /**
     * Returns Nothing, so it can be the value of the try expression. Every branch rethrows the
     * same exception unchanged; only the log prefix differs.
     */
    private fun logAndThrow(e: Throwable): Nothing {
        e.printStackTrace()
        when (e) {
            is ApiException -> {
                c.e(
                    tag = logTag,
                    message = "ApiException: ${e.message}"
                )
                throw e
            }

            is SDKException -> {
                c.e(
                    tag = logTag,
                    message = "SDKException: ${e.message}"
                )
                throw e
            }

            is ClientRequestException -> {
                c.e(
                    tag = logTag,
                    message = "ClientRequestException: ${e.message}"
                )
                throw e
            }

            is ServerResponseException -> {
                c.e(
                    tag = logTag,
                    message = "ServerResponseException: ${e.message}"
                )
                throw e
            }

            else -> {
                c.e(
                    tag = logTag,
                    message = "Other Exception: ${e.message}"
                )
                throw e
            }
        }
    }
}
