/*
 * Wraps store and user REST endpoints in suspend calls. Each call builds a Ktor
 * HttpRequestBuilder, executes it through the shared HttpClient and passes the response to
 * handleResponse. handleResponse decodes the ApiResponse<T> envelope with the caller's reified
 * type. On errno 200 it returns the data, on errno 1312 it returns 1312 itself when T can hold it,
 * and on any other errno it throws ApiException. Every 200 clears the token-invalid flag in
 * sdkConfig.userSettings and every 401 sets it, so that flag is state shared across all calls.
 */
@file:OptIn(io.ktor.utils.io.InternalAPI::class)

package com.pelnetec.talnenia.network

import io.ktor.http.ParametersBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.HttpResponse
import io.ktor.util.reflect.typeInfoImpl
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.client.request.url
import io.ktor.client.request.parameter
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.contentType
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.client.call.body
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.plugins.onUpload
import io.ktor.http.URLBuilder
import app.image.SdkConfig
import com.pelnetec.talnenia.constants.LanguageMode
import com.pelnetec.talnenia.entity.UserInfoEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.feedback.FeedbackListItemEntity
import com.pelnetec.talnenia.entity.feedback.HelpFaqContainerEntity
import com.pelnetec.talnenia.entity.store.EditorDetailsEntity
import com.pelnetec.talnenia.entity.store.FavoriteBookEntity
import com.pelnetec.talnenia.entity.store.FavoriteCountEntity
import com.pelnetec.talnenia.entity.store.ProductPageListEntity
import com.pelnetec.talnenia.entity.store.PublisherDetailsEntity
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * Holds no state of its own: sdkConfig supplies the hosts, the login check and the token flag, and
 * httpClient executes every request.
 */
class TalneNiaAllExceptionsApi(
    private val sdkConfig: SdkConfig,
    private val httpClient: HttpClient,
) {
    // Runs the request, decodes ApiResponse<T> and maps its errno; 1312 is handed back as the result itself
    @OptIn(ExperimentalStdlibApi::class)
    @Throws(ApiException::class)
    private suspend inline fun <reified T> handleResponse(block: () -> HttpResponse): T? =
        try {
            // block() sends the request; the HttpClientCall it carries is what body() decodes
            // from.
            val call = block().call
            // typeOf keeps the full generic type of the reified T, so a list result such as
            // ArrayList<StoreCategoryEntity> is decoded with its element type, not as raw maps.
            val type = typeOf<ApiResponse<T?>>()
            // javaType needs the ExperimentalStdlibApi opt-in above; the cast to ApiResponse<T> is
            // unchecked, so a type mismatch inside data shows up only where the caller uses it.
            val apiResponse = call.body(typeInfoImpl(type.javaType, ApiResponse::class, type)) as ApiResponse<T>
            when (apiResponse.errno) {
                200 -> {
                    // A successful call resets the flag, so a single 200 after an earlier 401
                    // marks the token valid again.
                    sdkConfig.userSettings.setTokenInvalid(false)
                    // data may itself be null, and null is then returned as the result.
                    apiResponse.data
                }

                // The safe cast yields 1312 only when T is Int, as in getOrderReceipt and
                // orderPaymentiOS; for every other T the call returns null instead of throwing.
                1312 -> 1312 as? T

                else -> {
                    Napier.e(
                        "Invalid response errno ${apiResponse.errno}",
                        null,
                        "ResponseHandler"
                    )
                    // The flag set here stays true until some later call gets errno 200.
                    if (apiResponse.errno == 401) {
                        Napier.e(
                            "Invalid token, mark token as invalid",
                            null,
                            "ResponseHandler"
                        )
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    // This throw lands in the catch below, so an errno failure is logged a second
                    // time as ApiException before it reaches the caller.
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            // Every branch rethrows, so the exception type only changes the log text; a coroutine
            // CancellationException also passes through here and is logged as Other Exception
            // before being rethrown.
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e(
                        "ClientRequestException: ${e.message}",
                        null,
                        "ResponseHandler"
                    )
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e(
                        "ServerResponseException: ${e.message}",
                        null,
                        "ResponseHandler"
                    )
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", null, "ResponseHandler")
                    throw e
                }
            }
        }

    //书籍搜索
    suspend fun searchProduct(
        page: Int,
        pageSize: Int = 10,
        keyword: String
    ): ProductPageListEntity? {
        // The parameters are added after takeFrom so that parsing the base URL does not overwrite
        // them; keyword is sent under the name text, and pageSize defaults to 10.
        return handleResponse<ProductPageListEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.apiHost + "/v1/store/product/search")
                builder.parameter("page", page)
                builder.parameter("pageSize", pageSize)
                builder.parameter("text", keyword)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    // 同步图书分类信息
    suspend fun syncBookCategoryData(lastPublishId: Long): ArrayList<StoreCategoryEntity>? {
        return handleResponse<ArrayList<StoreCategoryEntity>> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.apiHost + "/v1/store/category/list")
                // market is fixed to the SimplifiedChinese value whatever language the app uses,
                // and tier is always 2; lastPublishId lets the server return only categories
                // published after that id.
                builder.parameter("market", LanguageMode.SimplifiedChinese.value)
                builder.parameter("lastPublishId", lastPublishId)
                builder.parameter("tier", 2)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    suspend fun getBookListFilter(paramsMap: HashMap<String, String>?): ProductPageListEntity? {
        return handleResponse<ProductPageListEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.apiHost + "/v1/store/product/filter")
                // A null or empty map sends the bare filter path with no query; HashMap iteration
                // order is unspecified, so query parameter order can differ between calls.
                if (!paramsMap.isNullOrEmpty()) {
                    for ((key, value) in paramsMap) {
                        builder.parameter(key, value)
                    }
                }
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * 获取用户反馈问题列表
     */
    suspend fun getFeedbackTitleList(): List<FeedbackListItemEntity>? {
        // Takes no parameters; the result list comes straight from the envelope's data.
        return handleResponse<List<FeedbackListItemEntity>> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.apiHost + "/v1/user/feedback/list")
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    @Throws(ApiException::class)
    suspend fun getOrderReceipt(orderId: String): Int? {
        // With T as Int, errno 1312 comes back as the value 1312 rather than an exception, so
        // callers can tell that case from a normal receipt result.
        return handleResponse<Int> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.apiHost + "/v1/user/order/receipt")
                builder.parameter("orderId", orderId)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    suspend fun getPublisherDetails(publisherId: Long, language: String): PublisherDetailsEntity? {
        return handleResponse<PublisherDetailsEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                // The path comes from ApiPath rather than a literal; language is passed through
                // unchanged.
                takeFrom(sdkConfig.apiHost + ApiPath.publisherDetails)
                builder.parameter("language", language)
                builder.parameter("publisherId", publisherId)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    suspend fun getEditorDetails(editorId: Long, language: String): EditorDetailsEntity? {
        return handleResponse<EditorDetailsEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                // Same request shape as getPublisherDetails, keyed by editorId instead of
                // publisherId.
                takeFrom(sdkConfig.apiHost + ApiPath.editorDetails)
                builder.parameter("language", language)
                builder.parameter("editorId", editorId)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * 绑定手机号码
     */
    @Throws(ApiException::class)
    suspend fun bindingMobile(mobile: String, verificationCode: String): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                // The /v2 user-update calls build on sdkConfig.getBibleEndpoint(), while the store and /v1 calls
                // use sdkConfig.apiHost. The update methods differ only in updateType and its matching
                // field.
                takeFrom(sdkConfig.getBibleEndpoint() + "/v2/user/update")
                // All three values, verification code included, travel as query parameters even
                // though the method is POST.
                builder.parameter("updateType", "mobile")
                builder.parameter("mobile", mobile)
                builder.parameter("verificationCode", verificationCode)
            }
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * 绑定邮箱
     */
    @Throws(ApiException::class)
    suspend fun bindingEmail(email: String, verificationCode: String): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.getBibleEndpoint() + "/v2/user/update")
                // Mirrors bindingMobile with the email field in place of mobile.
                builder.parameter("updateType", "email")
                builder.parameter("email", email)
                builder.parameter("verificationCode", verificationCode)
            }
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * 修改用户昵称
     */
    @Throws(ApiException::class)
    suspend fun updateNickName(nickname: String): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.getBibleEndpoint() + "/v2/user/update")
                // Only updateType and the new nickname are sent; no verification code is required
                // here.
                builder.parameter("updateType", "nickname")
                builder.parameter("nickname", nickname)
            }
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * 修改用户密码
     */
    @Throws(ApiException::class)
    suspend fun updatePassword(
        pwdSign: String,
    ): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.getBibleEndpoint() + "/v2/user/update")
                // updateType is the only query parameter.
                builder.parameter("updateType", "password")
            }
            // The signed password goes only in the X-WS-SignInfo header, never in the URL.
            builder.headers {
                // UpdatePasswordHeaders receives both the request builder and the HeadersBuilder,
                // and it is what writes the password headers.
                UpdatePasswordHeaders(builder, pwdSign).invoke(this)
            }
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * 上传用户头像
     */
    @Throws(ApiException::class)
    suspend fun uploadAvator(byteArray: ByteArray): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val url = sdkConfig.getBibleEndpoint() + "/v2/user/avatar"
            // The avatar bytes form a single part named avatar, with no filename or content type
            // of its own.
            val formData = formData {
                append("avatar", byteArray)
            }
            val builder = HttpRequestBuilder()
            builder.method = HttpMethod.Post
            builder.setBody(MultiPartFormDataContent(formData))
            // The body is already OutgoingContent, and bodyType is cleared after setBody.
            builder.bodyType = null
            builder.url(url)
            // An empty progress listener: upload progress is ignored.
            builder.onUpload { _, _ -> }
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * The result type is Int, so errno 1312 comes back as 1312 instead of throwing.
     */
    @Throws(ApiException::class)
    suspend fun orderPaymentiOS(orderId: Long): Int? {
        // sdkConfig.requireLogin() runs outside handleResponse, so anything it throws skips the
        // ResponseHandler logging and reaches the caller directly.
        sdkConfig.requireLogin()

        return handleResponse<Int> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.apiHost + "/v1/user/order/payment")
            }
            builder.contentType(ContentType.Application.Json)
            val paramsBuilder = ParametersBuilder()
            // sourceType is always "2"; orderId is sent as its decimal text in a form body, not in
            // the URL.
            paramsBuilder.append("sourceType", "2")
            paramsBuilder.append("orderId", "$orderId")
            builder.setBody(FormDataContent(paramsBuilder.build()))
            builder.bodyType = null
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    suspend fun getFavoriteCount(): FavoriteCountEntity? {
        // Runs before any request is built, so a login failure stops the call without a network
        // round trip.
        sdkConfig.requireLogin()

        return handleResponse<FavoriteCountEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/user/favorite/count")
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    suspend fun getHelpFaqList(): List<HelpFaqContainerEntity>? {
        // Needs no login check and no parameters.
        return handleResponse<List<HelpFaqContainerEntity>> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.apiHost + "/v1/app/help/faqs")
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    suspend fun addFavoriteBook(productId: Long): String? {
        sdkConfig.requireLogin()

        // The form parameters are built before handleResponse and captured by the lambda;
        // productId is sent as decimal text.
        val paramsBuilder = ParametersBuilder()
        paramsBuilder.append("productId", "$productId")
        val params = paramsBuilder.build()
        // The result is the envelope's data read as a String, and it may be null.
        return handleResponse<String> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/user/favorite/add")
            }
            builder.contentType(ContentType.Application.Json)
            builder.setBody(FormDataContent(params))
            builder.bodyType = null
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    suspend fun removeFavoriteBook(productId: Long): String? {
        sdkConfig.requireLogin()

        // Same form body as addFavoriteBook; only the path differs.
        val paramsBuilder = ParametersBuilder()
        paramsBuilder.append("productId", "$productId")
        val params = paramsBuilder.build()
        return handleResponse<String> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/user/favorite/remove")
            }
            builder.contentType(ContentType.Application.Json)
            builder.setBody(FormDataContent(params))
            builder.bodyType = null
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * Like the other favorite calls, this one invokes sdkConfig.requireLogin() before the request is built.
     */
    suspend fun getFavoriteBookList(lastUpdateTime: Long): List<FavoriteBookEntity>? {
        sdkConfig.requireLogin()

        return handleResponse<List<FavoriteBookEntity>> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/user/favorite/list")
                // lastUpdateTime is sent as is, so the server decides which favorites count as
                // changed since then.
                builder.parameter("lastUpdateTime", lastUpdateTime)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }
}
