package com.pelnetec.talnenia.network

import com.microsoft.clarity.bg.n
import com.microsoft.clarity.bg.p
import com.microsoft.clarity.bg.u
import com.microsoft.clarity.de.j
import com.microsoft.clarity.fe.c
import com.microsoft.clarity.fe.g
import com.microsoft.clarity.ie.v
import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c as logger
import com.microsoft.clarity.rd.a_2
import com.microsoft.clarity.ue.b
import com.microsoft.clarity.uf.j0
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.entity.home.WidgetVersionEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException

// Suspend calls for widget data and the PayPal client token, each with the same response and error handling.
class TalneNiaApi(
    internal val sdkConfig: q,
    private val httpClient: a_2
) {

    /**
     * 获取完整的 Widget 详情列表
     * @param maxSyncKey Long
     * @return List<NewWidgetDetailEntity>?
     */
    suspend fun getWidgetDetailList_V2(maxSyncKey: Long): List<NewWidgetDetailEntity>? {
        return try {
            // The path starts with a slash and is appended as is, so a base ending in a slash
            // yields a double slash.
            val url: String = sdkConfig.v() + "/v2/app/widget/details"
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, url)
                // The language value is sent alongside syncKey, unlike the versions request, which
                // sends only syncKey.
                j.c(builder, "language", sdkConfig.h().value)
                j.c(builder, "syncKey", maxSyncKey)
            }
            builder.m(v.b.a())
            val httpResponse: c = g(builder, httpClient).c()
            // This type must match the cast on the next line; the cast is unchecked, so a mismatch
            // surfaces only when the list elements are used.
            val type: n = j0.n(
                ApiResponse::class.java,
                p.c.d(j0.h(List::class.java, p.c.d(j0.m(NewWidgetDetailEntity::class.java))))
            )
            val body = httpResponse.t0().a(b.b(u.f(type), j0.b(ApiResponse::class.java), type)) as ApiResponse<List<NewWidgetDetailEntity>>
            return when (body.getErrno()) {
                200 -> {
                    // sdkConfig.j().p() runs on every 200 reply, before the data is returned.
                    sdkConfig.j().p()
                    // getData() may be null, which is why the return type is nullable.
                    body.getData()
                }
                1312 -> {
                    1312 as List<NewWidgetDetailEntity>
                }
                else -> {
                    logger.e("Invalid response errno ${body.getErrno()}", tag = "ResponseHandler")
                    // The 401 branch also calls sdkConfig.j().v(true) before throwing, so that
                    // call happens even though the caller only sees the exception.
                    if (body.getErrno() == 401) {
                        logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    // Every errno other than 200 and 1312, including 401, ends here as an
                    // ApiException carrying the errno, msg and errDetail; the catch below logs it
                    // and rethrows it.
                    throw ApiException(body.getErrno(), body.getMsg(), body.getErrDetail())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The log label follows the runtime type, so errno failures from the else branch above
            // are logged as ApiException.
            when (e) {
                is ApiException -> logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            // Logging does not swallow the failure; callers always receive the same exception that
            // was caught.
            throw e
        }
    }

    /**
     * 获取 widget 版本 列表。
     * @param maxSyncKey Long
     * @return List<WidgetVersionEntity>?
     */
    suspend fun getWidgetVersionList(maxSyncKey: Long): List<WidgetVersionEntity>? {
        return try {
            val url: String = sdkConfig.v() + "/v2/app/widget/versions"
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, url)
                j.c(builder, "syncKey", maxSyncKey)
            }
            builder.m(v.b.a())
            val httpResponse: c = g(builder, httpClient).c()
            val type: n = j0.n(
                ApiResponse::class.java,
                p.c.d(j0.h(List::class.java, p.c.d(j0.m(WidgetVersionEntity::class.java))))
            )
            val body = httpResponse.t0().a(b.b(u.f(type), j0.b(ApiResponse::class.java), type)) as ApiResponse<List<WidgetVersionEntity>>

            // This when is the try's last expression, so its value becomes the function result
            // through the return on the try.
            when (body.getErrno()) {
                200 -> {
                    sdkConfig.j().p()
                    body.getData()
                }
                1312 -> {
                    1312 as List<WidgetVersionEntity>
                }
                else -> {
                    logger.e("Invalid response errno ${body.getErrno()}", tag = "ResponseHandler")
                    if (body.getErrno() == 401) {
                        logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(body.getErrno(), body.getMsg(), body.getErrDetail())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    /**
     * Takes no parameters and sends only the URL, but handles the response errno and failures
     * exactly as the widget calls do.
     */
    suspend fun initPayPalToken(): String? {
        try {
            val url = sdkConfig.v() + "/v1/payment/braintree/client_token"
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, url)
            }
            builder.m(v.b.a())
            val response: c = g(builder, httpClient).c()
            // The payload is read as a plain String, and the cast below depends on this type
            // matching it.
            val type: n = j0.n(ApiResponse::class.java, p.c.d(j0.g(String::class.java)))
            val responseObject = response.t0().a(b.b(u.f(type), j0.b(ApiResponse::class.java), type)) as ApiResponse<String?>

            return when (responseObject.getErrno()) {
                200 -> {
                    sdkConfig.j().p()
                    responseObject.getData()
                }
                1312 -> {
                    1312 as String?
                }
                else -> {
                    logger.e("Invalid response errno ${responseObject.getErrno()}", tag = "ResponseHandler")
                    if (responseObject.getErrno() == 401) {
                        logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.j().v(true)
                    }
                    throw ApiException(
                        responseObject.getErrno(),
                        responseObject.getMsg(),
                        responseObject.getErrDetail()
                    )
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }
}
