package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q as SdkConfig
import com.microsoft.clarity.pd.c as Logger
import com.pelnetec.talnenia.constants.APPDistributionChannel
import com.pelnetec.talnenia.entity.UpgradeEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

// Suspending API calls: each call sends its request, reads the ApiResponse,
// and logs and rethrows any failure.
class TalneNiaApi(
    private val engine: HttpClientEngine,
    internal val sdkConfig: SdkConfig,
) {
    /**
     * Built once per instance on the supplied engine, so every call shares its connection
     * handling. JSON is lenient and ignores unknown keys, so extra fields the server adds do not
     * fail decoding.
     */
    private val httpClient = HttpClient(engine) {

        install(ContentNegotiation) {
            json(Json {
                isLenient = true
                ignoreUnknownKeys = true
            })
        }
    }

    /**
     * Posts to serverUrl exactly as given, with no path appended. On errno 200 it returns
     * response.data, which may be null.
     */
    suspend fun checkAPIHostEnable(serverUrl: String): String? = try {
        val response = httpClient.post {
            url {
                takeFrom(serverUrl)
            }
        }.body<ApiResponse<String>>()
        when (response.errno) {
            200 -> {
                // Runs only on errno 200, before the data is returned. Every other errno skips it.
                sdkConfig.j().p()
                response.data
            }

            // errno 1312 is handed back as the result instead of raising an error
            1312 -> 1312 as String?

            else -> {
                Logger.e(
                    tag = "ResponseHandler",
                    message = "Invalid response errno ${response.errno}",
                )
                // A 401 is still thrown below. Before that, sdkConfig.j().v(true) is called, so
                // the flag is set even though the caller only sees the exception.
                if (response.errno == 401) {
                    Logger.e(
                        tag = "ResponseHandler",
                        message = "Invalid token, mark token as invalid",
                    )
                    sdkConfig.j().v(true)
                }
                // The errno, msg and errDetail from the body are carried into the exception so
                // callers can branch on the server's code.
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }
    } catch (error: Exception) {
        // ApiExceptions thrown inside the try land here too, so they are logged twice: once as the
        // errno and once here. Every branch then rethrows the same object, so callers never get a
        // quiet null.
        error.printStackTrace()
        when (error) {
            is ApiException -> Logger.e(
                tag = "ResponseHandler",
                message = "ApiException: ${error.message}",
            )

            is SDKException -> Logger.e(
                tag = "ResponseHandler",
                message = "SDKException: ${error.message}",
            )

            is ClientRequestException -> Logger.e(
                tag = "ResponseHandler",
                message = "ClientRequestException: ${error.message}",
            )

            is ServerResponseException -> Logger.e(
                tag = "ResponseHandler",
                message = "ServerResponseException: ${error.message}",
            )

            else -> Logger.e(
                tag = "ResponseHandler",
                message = "Other Exception: ${error.message}",
            )
        }
        throw error
    }

    /**
     * Sends deviceId as a form-encoded field to the path under sdkConfig.u().
     */
    suspend fun checkAndAddDevice(deviceId: String): Int = try {
        val response = httpClient.post {
            url {
                takeFrom(sdkConfig.u() + "/v2/user/device/checkAndAdd")
            }
            contentType(ContentType.Application.FormUrlEncoded)
            setBody(
                FormDataContent(Parameters.build {
                    append("deviceId", deviceId)
                })
            )
        }.body<ApiResponse<Int>>()
        val data = when (response.errno) {
            200 -> {
                sdkConfig.j().p()
                response.data
            }

            // errno 1312 is handed back as the result instead of raising an error
            1312 -> 1312

            else -> {
                Logger.e(
                    tag = "ResponseHandler",
                    message = "Invalid response errno ${response.errno}",
                )
                if (response.errno == 401) {
                    Logger.e(
                        tag = "ResponseHandler",
                        message = "Invalid token, mark token as invalid",
                    )
                    sdkConfig.j().v(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }
        (data as Int?) ?: 0
    } catch (error: Exception) {
        error.printStackTrace()
        when (error) {
            is ApiException -> Logger.e(
                tag = "ResponseHandler",
                message = "ApiException: ${error.message}",
            )

            is SDKException -> Logger.e(
                tag = "ResponseHandler",
                message = "SDKException: ${error.message}",
            )

            is ClientRequestException -> Logger.e(
                tag = "ResponseHandler",
                message = "ClientRequestException: ${error.message}",
            )

            is ServerResponseException -> Logger.e(
                tag = "ResponseHandler",
                message = "ServerResponseException: ${error.message}",
            )

            else -> Logger.e(
                tag = "ResponseHandler",
                message = "Other Exception: ${error.message}",
            )
        }
        throw error
    }

    /**
     * Uses sdkConfig.v() as its base, not sdkConfig.u() like checkAndAddDevice. It sends
     * sdkConfig.l() as a Bearer token and channel.value as the distributionChannel query
     * parameter.
     */
    suspend fun checkAppVersion(channel: APPDistributionChannel): UpgradeEntity? = try {
        val response = httpClient.get {
            url {
                takeFrom(sdkConfig.v() + "/v1/app/checkversion")
                parameter("distributionChannel", channel.value)
            }
            headers {
                header(
                    HttpHeaders.Authorization,
                    "Bearer ${sdkConfig.l()}"
                )
            }
        }.body<ApiResponse<UpgradeEntity>>()
        when (response.errno) {
            200 -> {
                sdkConfig.j().p()
                // Returns null when the server reports success but sends no data, so null does not
                // by itself mean failure.
                response.data
            }

            // errno 1312 is handed back as the result instead of raising an error
            1312 -> 1312 as UpgradeEntity?

            else -> {
                Logger.e(
                    tag = "ResponseHandler",
                    message = "Invalid response errno ${response.errno}",
                )
                if (response.errno == 401) {
                    Logger.e(
                        tag = "ResponseHandler",
                        message = "Invalid token, mark token as invalid",
                    )
                    sdkConfig.j().v(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }
    } catch (error: Exception) {
        error.printStackTrace()
        when (error) {
            is ApiException -> Logger.e(
                tag = "ResponseHandler",
                message = "ApiException: ${error.message}",
            )

            is SDKException -> Logger.e(
                tag = "ResponseHandler",
                message = "SDKException: ${error.message}",
            )

            is ClientRequestException -> Logger.e(
                tag = "ResponseHandler",
                message = "ClientRequestException: ${error.message}",
            )

            is ServerResponseException -> Logger.e(
                tag = "ResponseHandler",
                message = "ServerResponseException: ${error.message}",
            )

            else -> Logger.e(
                tag = "ResponseHandler",
                message = "Other Exception: ${error.message}",
            )
        }
        throw error
    }

}
