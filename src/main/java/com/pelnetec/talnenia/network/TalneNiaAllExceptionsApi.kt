package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.e
import com.microsoft.clarity.de.j
import com.microsoft.clarity.fe.c
import com.microsoft.clarity.fe.g
import com.microsoft.clarity.ie.e0
import com.microsoft.clarity.ie.v
import com.microsoft.clarity.kb.q
import com.microsoft.clarity.rd.a_2
import com.microsoft.clarity.ue.b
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
 * Every public method wraps one request in handleResponse, so callers get either the decoded data
 * (null when errno is 200 but data is absent), the value 1312, or a rethrown exception.
 */
class TalneNiaAllExceptionsApi(
    private val sdkConfig: q,
    private val httpClient: a_2,
) {
    // Runs the request, decodes ApiResponse<T> and maps its errno; 1312 is handed back as the result itself
    @OptIn(ExperimentalStdlibApi::class)
    @Throws(ApiException::class)
    private suspend inline fun <reified T> handleResponse(block: () -> c): T? =
        try {
            val call = block().t0()
            // T is reified, so typeOf keeps the full generic type, e.g.
            // ApiResponse<List<FeedbackListItemEntity>?>; without it the list element type would
            // be erased before decoding.
            val type = typeOf<ApiResponse<T?>>()
            val apiResponse = call.a(b.b(type.javaType, ApiResponse::class, type)) as ApiResponse<T>
            // Only errno decides the outcome, not the HTTP status: 200 returns data, 1312 returns
            // the code itself, and anything else throws.
            when (apiResponse.errno) {
                200 -> {
                    // Only the success path makes this sdkConfig call; 1312 and error responses
                    // never reach it.
                    sdkConfig.j().p()
                    apiResponse.data
                }

                // 1312 comes back as the result rather than as an exception, so the Int-returning
                // callers (getOrderReceipt, orderPaymentiOS) must compare the value against 1312.
                1312 -> 1312 as T?

                else -> {
                    com.microsoft.clarity.pd.c.e(
                        "Invalid response errno ${apiResponse.errno}",
                        null,
                        "ResponseHandler"
                    )
                    // A 401 also sets a flag on sdkConfig before the same ApiException is thrown;
                    // other errnos leave it alone.
                    if (apiResponse.errno == 401) {
                        com.microsoft.clarity.pd.c.e(
                            "Invalid token, mark token as invalid",
                            null,
                            "ResponseHandler"
                        )
                        sdkConfig.j().v(true)
                    }
                    // errno, msg and errDetail travel with the exception so callers can branch on
                    // the server code.
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Every branch rethrows the exception it caught, including the ApiException from the
            // else branch above, so callers always see the original type; this when only picks the
            // log text.
            when (e) {
                is ApiException -> {
                    com.microsoft.clarity.pd.c.e("ApiException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    com.microsoft.clarity.pd.c.e("SDKException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    com.microsoft.clarity.pd.c.e(
                        "ClientRequestException: ${e.message}",
                        null,
                        "ResponseHandler"
                    )
                    throw e
                }

                is ServerResponseException -> {
                    com.microsoft.clarity.pd.c.e(
                        "ServerResponseException: ${e.message}",
                        null,
                        "ResponseHandler"
                    )
                    throw e
                }

                else -> {
                    com.microsoft.clarity.pd.c.e("Other Exception: ${e.message}", null, "ResponseHandler")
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
        // pageSize defaults to 10 when the caller omits it.
        return handleResponse<ProductPageListEntity> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + "/v1/store/product/search")
                j.c(builder, "page", page)
                j.c(builder, "pageSize", pageSize)
                j.c(builder, "text", keyword)
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    // 同步图书分类信息
    suspend fun syncBookCategoryData(lastPublishId: Long): ArrayList<StoreCategoryEntity>? {
        return handleResponse<ArrayList<StoreCategoryEntity>> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + "/v1/store/category/list")
                // market is always SimplifiedChinese and tier is always 2, whatever the caller
                // passes.
                j.c(builder, "market", LanguageMode.SimplifiedChinese.value)
                j.c(builder, "lastPublishId", lastPublishId)
                j.c(builder, "tier", 2)
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    suspend fun getBookListFilter(paramsMap: HashMap<String, String>?): ProductPageListEntity? {
        return handleResponse<ProductPageListEntity> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + "/v1/store/product/filter")
                // A null or empty map sends only the bare filter path. Otherwise each entry
                // becomes one named parameter, in HashMap iteration order, which is unspecified.
                if (!paramsMap.isNullOrEmpty()) {
                    for ((key, value) in paramsMap) {
                        j.c(builder, key, value)
                    }
                }
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    /**
     * 获取用户反馈问题列表
     */
    suspend fun getFeedbackTitleList(): List<FeedbackListItemEntity>? {
        return handleResponse<List<FeedbackListItemEntity>> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + "/v1/user/feedback/list")
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    @Throws(ApiException::class)
    suspend fun getOrderReceipt(orderId: String): Int? {
        return handleResponse<Int> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + "/v1/user/order/receipt")
                j.c(builder, "orderId", orderId)
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    suspend fun getPublisherDetails(publisherId: Long, language: String): PublisherDetailsEntity? {
        return handleResponse<PublisherDetailsEntity> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + ApiPath.publisherDetails)
                j.c(builder, "language", language)
                j.c(builder, "publisherId", publisherId)
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    suspend fun getEditorDetails(editorId: Long, language: String): EditorDetailsEntity? {
        return handleResponse<EditorDetailsEntity> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + ApiPath.editorDetails)
                j.c(builder, "language", language)
                j.c(builder, "editorId", editorId)
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    /**
     * 绑定手机号码
     */
    @Throws(ApiException::class)
    suspend fun bindingMobile(mobile: String, verificationCode: String): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                // The /v2 user-update calls build on sdkConfig.u(), while the store and /v1 calls
                // use sdkConfig.v(). The update methods differ only in updateType and its matching
                // field.
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.u() + "/v2/user/update")
                j.c(builder, "updateType", "mobile")
                j.c(builder, "mobile", mobile)
                j.c(builder, "verificationCode", verificationCode)
            }
            builder.m(v.b.c())
            g(builder, httpClient).c()
        }
    }

    /**
     * 绑定邮箱
     */
    @Throws(ApiException::class)
    suspend fun bindingEmail(email: String, verificationCode: String): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.u() + "/v2/user/update")
                j.c(builder, "updateType", "email")
                j.c(builder, "email", email)
                j.c(builder, "verificationCode", verificationCode)
            }
            builder.m(v.b.c())
            g(builder, httpClient).c()
        }
    }

    /**
     * 修改用户昵称
     */
    @Throws(ApiException::class)
    suspend fun updateNickName(nickname: String): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.u() + "/v2/user/update")
                j.c(builder, "updateType", "nickname")
                j.c(builder, "nickname", nickname)
            }
            builder.m(v.b.c())
            g(builder, httpClient).c()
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
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.u() + "/v2/user/update")
                j.c(builder, "updateType", "password")
                // The password field is set here and again in the block below, both times from
                // pwdSign.
                j.c(builder, "password", pwdSign)
            }
            e.a(builder) {
                j.c(builder, "password", pwdSign)
            }
            builder.m(v.b.c())
            g(builder, httpClient).c()
        }
    }

    /**
     * 上传用户头像
     */
    @Throws(ApiException::class)
    suspend fun uploadAvator(byteArray: ByteArray): UserInfoEntity? {
        return handleResponse<UserInfoEntity> {
            val url = sdkConfig.u() + "/v2/user/avatar"
            // The server reads the image from the multipart field "avatar". The bytes are sent
            // exactly as given.
            val formData = com.microsoft.clarity.ee.d.a {
                append("avatar", byteArray)
            }
            val builder = com.microsoft.clarity.de.c()
            builder.m(v.b.c())
            builder.i(com.microsoft.clarity.ee.f(formData))
            builder.j(null)
            e.c(builder, url)
            com.microsoft.clarity.xd.b.c(builder) { _, _ -> }
            g(builder, httpClient).c()
        }
    }

    @Throws(ApiException::class)
    suspend fun orderPaymentiOS(orderId: Long): Int? {
        // sdkConfig.s() runs outside handleResponse, so anything it throws skips the
        // ResponseHandler logging and reaches the caller directly.
        sdkConfig.s()

        return handleResponse<Int> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + "/v1/user/order/payment")
            }
            com.microsoft.clarity.ie.u.e(builder, com.microsoft.clarity.ie.c.a_2.a.b())
            val paramsBuilder = e0.b()
            // sourceType is always "2" for this call. orderId is sent as its decimal string, e.g.
            // 1024 becomes "1024".
            paramsBuilder.g("sourceType", "2")
            paramsBuilder.g("orderId", "$orderId")
            builder.i(com.microsoft.clarity.ee.b(paramsBuilder.build()))
            builder.j(null)
            builder.m(v.b.c())
            g(builder, httpClient).c()
        }
    }

    suspend fun getFavoriteCount(): FavoriteCountEntity? {
        sdkConfig.s()

        return handleResponse<FavoriteCountEntity> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, "${sdkConfig.v()}/v1/user/favorite/count")
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    suspend fun getHelpFaqList(): List<HelpFaqContainerEntity>? {
        return handleResponse<List<HelpFaqContainerEntity>> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, sdkConfig.v() + "/v1/app/help/faqs")
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }

    suspend fun addFavoriteBook(productId: Long): String? {
        sdkConfig.s()

        // The form parameters are built before handleResponse, so this happens once per call,
        // outside the logged try block. productId goes out as its decimal string.
        val paramsBuilder = e0.b()
        paramsBuilder.g("productId", "$productId")
        val params = paramsBuilder.build()
        return handleResponse<String> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, "${sdkConfig.v()}/v1/user/favorite/add")
            }
            com.microsoft.clarity.ie.u.e(builder, com.microsoft.clarity.ie.c.a_2.a.b())
            builder.i(com.microsoft.clarity.ee.b(params))
            builder.j(null)
            builder.m(v.b.c())
            g(builder, httpClient).c()
        }
    }

    suspend fun removeFavoriteBook(productId: Long): String? {
        sdkConfig.s()

        // Same form shape as addFavoriteBook; only the path differs.
        val paramsBuilder = e0.b()
        paramsBuilder.g("productId", "$productId")
        val params = paramsBuilder.build()
        return handleResponse<String> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, "${sdkConfig.v()}/v1/user/favorite/remove")
            }
            com.microsoft.clarity.ie.u.e(builder, com.microsoft.clarity.ie.c.a_2.a.b())
            builder.i(com.microsoft.clarity.ee.b(params))
            builder.j(null)
            builder.m(v.b.c())
            g(builder, httpClient).c()
        }
    }

    /**
     * Like the other favorite calls, this one invokes sdkConfig.s() before the request is built.
     */
    suspend fun getFavoriteBookList(lastUpdateTime: Long): List<FavoriteBookEntity>? {
        sdkConfig.s()

        return handleResponse<List<FavoriteBookEntity>> {
            val builder = com.microsoft.clarity.de.c()
            builder.p {
                com.microsoft.clarity.ie.j0.j(this, "${sdkConfig.v()}/v1/user/favorite/list")
                // lastUpdateTime is passed through unchanged; the caller supplies the cutoff for
                // the returned list.
                j.c(builder, "lastUpdateTime", lastUpdateTime)
            }
            builder.m(v.b.a())
            g(builder, httpClient).c()
        }
    }
}
