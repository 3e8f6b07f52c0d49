package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.microsoft.clarity.rd.a_2
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.store.CartPublisherEntity
import com.pelnetec.talnenia.entity.store.FileEntity
import com.pelnetec.talnenia.entity.store.ProductPageListEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse

/**
 * Each call builds its URL from sdkConfig.v() plus a path, decodes an ApiResponse envelope, and
 * succeeds only when errno is 200. Every failure is logged and rethrown.
 */
class TalneNiaApi(
    private val sdkConfig : q,
    private val httpClient: a_2
) {

    // 读取书籍资源列表
    suspend fun getResourceFileEntityList(resourceId: String?): List<FileEntity>? {
        return try {

            val httpResponse : HttpResponse = httpClient.get {
                // A null resourceId becomes an empty path segment instead of failing here.
                url(sdkConfig.v() + ApiPath.resourceFileList(resourceId ?: ""))
            }

            // Success is judged by errno in the decoded body, not by the HTTP status. A body that
            // does not decode is logged under "Other Exception".
            val response : ApiResponse<List<FileEntity>?> = httpResponse.body()

            if (response.errno == 200) {
                sdkConfig.j().p()
                response.data
            } else if (response.errno == 1312) {
                // 1312 直接转换为返回类型
                1312 as List<FileEntity>?
            } else {
                c.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                // The token is flagged invalid before the throw, so the flag is set even when the
                // caller catches the ApiException.
                if (response.errno == 401) {
                    c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.j().v(true)
                }
                // This throw lands in the catch block below, which logs it a second time and
                // rethrows the same instance.
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }catch (e: Exception) {
            e.printStackTrace()
            // Every branch rethrows the original exception, so callers always see the original
            // type. The branches differ only in their log prefix.
            when(e) {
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
     * The catch block also rethrows SDKException, Ktor response exceptions and any other
     * Exception, none of which are listed here.
     */
    @Throws(ApiException::class)
    suspend fun getSearchBookList(page: Int, pageSize: Int, text: String?) : ProductPageListEntity? {
        return try {

            val httpResponse : HttpResponse = httpClient.get {
                url(sdkConfig.v() + "/v1/store/product/es_search")
                parameter("page", page.toString())
                parameter("pageSize", pageSize.toString())
                // Ktor's parameter() skips null values, so a null text leaves "text" out of the
                // query entirely.
                parameter("text", text)
            }

            val response : ApiResponse<ProductPageListEntity?> = httpResponse.body()

            if (response.errno == 200) {
                sdkConfig.j().p()
                response.data
            } else if (response.errno == 1312) {
                // 1312 直接转换为返回类型
                1312 as ProductPageListEntity?
            } else {
                c.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.j().v(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }catch (e: Exception) {
            e.printStackTrace()
            when(e) {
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

    // 读取购物车列表
    @Throws(ApiException::class)
    suspend fun getShoppingCartList(lastUpdateTime: Long, language: String?) : List<CartPublisherEntity>?{
        return try {

            val httpResponse : HttpResponse = httpClient.get {
                url(sdkConfig.v() + ApiPath.SHOPPING_CART_LIST)
                // The Long goes into the query as its decimal string, for example 1700000000000.
                parameter("lastUpdateTime", lastUpdateTime)
                // A null language leaves the "language" parameter out of the query.
                parameter("language", language)
            }

            val response : ApiResponse<List<CartPublisherEntity>?> = httpResponse.body()

            if (response.errno == 200) {
                sdkConfig.j().p()
                response.data
            } else if (response.errno == 1312) {
                // 1312 直接转换为返回类型
                1312 as List<CartPublisherEntity>?
            } else {
                c.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.j().v(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when(e) {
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
