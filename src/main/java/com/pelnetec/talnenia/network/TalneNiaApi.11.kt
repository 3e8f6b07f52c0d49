package com.pelnetec.talnenia.network

import com.microsoft.clarity.bg.u
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.g0
import com.microsoft.clarity.ie.v
import com.microsoft.clarity.kb.q
import com.microsoft.clarity.fe.g
import com.microsoft.clarity.pd.c
import com.microsoft.clarity.rd.a_2
import com.microsoft.clarity.ue.b
import com.microsoft.clarity.uf.j0
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import com.pelnetec.talnenia.entity.notification.NotificationStatusEntity
import com.pelnetec.talnenia.entity.user.OrderEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException

/**
 * Each call joins sdkConfig.v() with an endpoint path and decodes the body as ApiResponse. Errno
 * 200 returns data, which may be null because the return types are nullable. Any errno other than
 * 200 or 1312 throws ApiException.
 */
class TalneNiaApi(
    private val sdkConfig: q,
    private val httpClient: a_2
) {

    /**
     * lastPublishId is placed in the path through ApiPath.getNotificationList, not sent as a query
     * parameter.
     */
    suspend fun getNotificationList(
        lastPublishId: Long,
        typeList: List<Int>?
    ): List<NotificationEntity>? {
        try {
            val requestBuilder = com.microsoft.clarity.de.c()
            requestBuilder.p { urlBuilder: g0, _: g0 ->
                com.microsoft.clarity.ie.j0.j(
                    urlBuilder,
                    sdkConfig.v() + ApiPath.getNotificationList.invoke(lastPublishId)
                )
                // A null or empty typeList sends "0". Otherwise the types are joined with commas,
                // so [3, 5] becomes "3,5".
                val typesParam = typeList?.takeIf { it.isNotEmpty() }?.let { types ->
                    buildString {
                        types.forEachIndexed { index, type ->
                            append(type)
                            // A separator is added only between items, so there is no trailing
                            // comma.
                            if (index < types.size - 1) append(",")
                        }
                    }
                } ?: "0"
                j.c(requestBuilder, "type", typesParam)
            }
            requestBuilder.m(v.b.a())
            val httpResponse = g(requestBuilder, httpClient).c()
            // Type info for deserializing the body as ApiResponse<List<NotificationEntity>>
            val projection = com.microsoft.clarity.bg.p.c
            // The full parameterized type must be passed because the list element type is erased
            // at runtime. Passing only ApiResponse::class would lose the element type.
            val responseType = j0.n(
                ApiResponse::class.java,
                projection.d(j0.h(List::class.java, projection.d(j0.m(NotificationEntity::class.java))))
            )
            val typeInfo = b.b(u.f(responseType), j0.b(ApiResponse::class.java), responseType)
            val response = httpResponse.t0().a(typeInfo) as ApiResponse<List<NotificationEntity>>
            // On success, sdkConfig.j().p() runs before the data is returned.
            if (response.errno == 200) {
                sdkConfig.j().p()
                return response.data
            } else if (response.errno == 1312) {
                return 1312 as List<NotificationEntity>
            } else {
                c.e("Invalid response errno ${response.errno}", null, "ResponseHandler")
                // A 401 also takes the general error path. The flag is set, then ApiException is
                // thrown like any other errno.
                if (response.errno == 401) {
                    c.e("Invalid token, mark token as invalid", null, "ResponseHandler")
                    sdkConfig.j().v(true)
                }
                // This exception is caught by the handler below, so it is logged a second time as
                // "ApiException" before it propagates.
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        } catch (e: Exception) {
            // Every branch logs and rethrows the same instance. Callers receive the original
            // exception type unchanged, and nothing is swallowed or wrapped.
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    c.e("ApiException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e("SDKException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e("ClientRequestException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e("ServerResponseException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e("Other Exception: ${e.message}", null, "ResponseHandler")
                    throw e
                }
            }

        }
    }

    /**
     * Takes no parameters and adds no query string. It has the same errno handling as
     * getNotificationList.
     */
    suspend fun getNotificationStatus(): List<NotificationStatusEntity>? {
        try {
            val requestBuilder = com.microsoft.clarity.de.c()
            requestBuilder.p { urlBuilder: g0, _: g0 ->
                com.microsoft.clarity.ie.j0.j(urlBuilder, sdkConfig.v() + ApiPath.NOTIFICATION_STATUS)
            }
            requestBuilder.m(v.b.a())
            val httpResponse = g(requestBuilder, httpClient).c()
            // Type info for deserializing the body as ApiResponse<List<NotificationStatusEntity>>
            val projection = com.microsoft.clarity.bg.p.c
            val responseType = j0.n(
                ApiResponse::class.java,
                projection.d(j0.h(List::class.java, projection.d(j0.m(NotificationStatusEntity::class.java))))
            )
            val typeInfo = b.b(u.f(responseType), j0.b(ApiResponse::class.java), responseType)
            val response = httpResponse.t0().a(typeInfo) as ApiResponse<List<NotificationStatusEntity>>
            // sdkConfig.j().p() runs only on errno 200, never on the error paths.
            if (response.errno == 200) {
                sdkConfig.j().p()
                return response.data
            } else if (response.errno == 1312) {
                return 1312 as List<NotificationStatusEntity>
            } else {
                c.e("Invalid response errno ${response.errno}", null, "ResponseHandler")
                // The 401 flag is set before the throw, so it stays set even though the call
                // fails.
                if (response.errno == 401) {
                    c.e("Invalid token, mark token as invalid", null, "ResponseHandler")
                    sdkConfig.j().v(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    c.e("ApiException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e("SDKException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e("ClientRequestException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e("ServerResponseException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e("Other Exception: ${e.message}", null, "ResponseHandler")
                    throw e
                }
            }

        }
    }

    /**
     * Returns ArrayList rather than List, which is why the type info below names ArrayList::class.
     */
    suspend fun getOrderEntityList(lastUpdateTime: Long): ArrayList<OrderEntity>? {
        try {
            val requestBuilder = com.microsoft.clarity.de.c()
            requestBuilder.p { urlBuilder: g0, _: g0 ->
                com.microsoft.clarity.ie.j0.j(urlBuilder, sdkConfig.v() + "/v1/user/order/list")
                // lastUpdateTime is sent as its decimal string, for example 1700000000000 becomes
                // "1700000000000".
                j.c(requestBuilder, "lastUpdateTime", lastUpdateTime.toString())
            }
            requestBuilder.m(v.b.a())
            val httpResponse = g(requestBuilder, httpClient).c()
            // Type info for deserializing the body as ApiResponse<ArrayList<OrderEntity>>
            val projection = com.microsoft.clarity.bg.p.c
            // The container class here must match the ArrayList cast below, or the decoded value's
            // type will not line up with it.
            val responseType = j0.n(
                ApiResponse::class.java,
                projection.d(j0.h(ArrayList::class.java, projection.d(j0.m(OrderEntity::class.java))))
            )
            val typeInfo = b.b(u.f(responseType), j0.b(ApiResponse::class.java), responseType)
            val response = httpResponse.t0().a(typeInfo) as ApiResponse<ArrayList<OrderEntity>>

            if (response.errno == 200) {
                sdkConfig.j().p()
                return response.data
            } else if (response.errno == 1312) {
                return 1312 as ArrayList<OrderEntity>
            } else {
                c.e("Invalid response errno ${response.errno}", null, "ResponseHandler")
                // As in the other calls, 401 sets the flag and then still throws ApiException.
                if (response.errno == 401) {
                    c.e("Invalid token, mark token as invalid", null, "ResponseHandler")
                    sdkConfig.j().v(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    c.e("ApiException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    c.e("SDKException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    c.e("ClientRequestException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    c.e("ServerResponseException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                else -> {
                    c.e("Other Exception: ${e.message}", null, "ResponseHandler")
                    throw e
                }
            }
        }
    }
}
