/*
 * Wraps the app's REST backend in one class whose suspend methods each build a Ktor request,
 * decode the JSON reply into an ApiResponse envelope and turn its errno into a return value or an
 * exception. Most requests go to sdkConfig.apiHost or to sdkConfig.getBibleEndpoint(), all through
 * the one HttpClient held by the instance. In most methods errno 200 clears the token-invalid flag
 * in sdkConfig.userSettings and returns data, and 1312 is handed back through a cast to the result
 * type. Any other errno logs, sets the flag when it is 401, and throws ApiException. Some methods
 * repeat this inline, while others route through the three handleResponse overloads,
 * handleErrorResponse and logAndThrow. Every catch logs the exception by type and rethrows it, and
 * the two in-app purchase calls that sign their form add an X-WS-Sign header from
 * getRequestParametersSign.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.util.reflect.typeInfoImpl
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.plugins.onUpload
import io.ktor.http.URLBuilder
import co.touchlab.kermit.Logger
import app.image.SdkConfig
import com.pelnetec.talnenia.constants.APPDistributionChannel
import com.pelnetec.talnenia.constants.UserDataType
import com.pelnetec.talnenia.entity.APKDownloadUrlEntity
import com.pelnetec.talnenia.entity.DeviceCountEntity
import com.pelnetec.talnenia.entity.EphemeraKeyEntity
import com.pelnetec.talnenia.entity.SyncDataEntity
import com.pelnetec.talnenia.entity.SystemParamEntity
import com.pelnetec.talnenia.entity.UpgradeEntity
import com.pelnetec.talnenia.entity.UserInfoEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.base.ErrorDetail
import com.pelnetec.talnenia.entity.coupon.CouponCountEntity
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackDetailEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackSaveEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackStatusEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import com.pelnetec.talnenia.entity.feedback.HelpArticleEntity
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import com.pelnetec.talnenia.entity.home.WidgetVersionEntity
import com.pelnetec.talnenia.entity.notification.NotificationDetailEntity
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import com.pelnetec.talnenia.entity.notification.NotificationStatusEntity
import com.pelnetec.talnenia.entity.shelf.FileEncryptionKeyEntity
import com.pelnetec.talnenia.entity.shelf.ReportProgressResponseEntity
import com.pelnetec.talnenia.entity.shelf.ShelfSyncResponse
import com.pelnetec.talnenia.entity.shelf.SyncProgressEntity
import com.pelnetec.talnenia.entity.store.AlipayResultInfo
import com.pelnetec.talnenia.entity.store.BookFileDownloadEntity
import com.pelnetec.talnenia.entity.store.CartPublisherEntity
import com.pelnetec.talnenia.entity.store.FileEntity
import com.pelnetec.talnenia.entity.store.InAppPurchaseProductEntity
import com.pelnetec.talnenia.entity.store.OrderPaymentStatusEntity
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import com.pelnetec.talnenia.entity.store.ProductActivityEntity
import com.pelnetec.talnenia.entity.store.ProductCountEntity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import com.pelnetec.talnenia.entity.store.ProductPageListEntity
import com.pelnetec.talnenia.entity.store.SuggestProductList
import com.pelnetec.talnenia.entity.user.InAppPurchaseOrderEntity
import com.pelnetec.talnenia.entity.user.InAppPurchaseOrderUpdateResult
import com.pelnetec.talnenia.entity.user.OrderEntity
import com.pelnetec.talnenia.entity.user.UserDeviceEntity
import com.pelnetec.talnenia.entity.user.UserInAppPurchaseOrder
import com.pelnetec.talnenia.entity.user.WalletBalanceEntity
import com.pelnetec.talnenia.entity.user.WalletTransactionEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import search.entity.MovieInfo
import io.github.aakira.napier.Napier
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
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import java.util.ArrayList
import java.util.HashMap
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json

/**
 * WDBooSDK网络请求类。
 * @param: sdkConfig SDKConfig
 */
internal class TalneNiaApi(
    internal val sdkConfig: SdkConfig,
    private val httpClient: HttpClient
) {

    /**
     * Builds a dedicated HttpClient on the given engine, so a caller only supplies the transport
     * and this class decides how JSON is read. With the primary constructor the passed client must
     * already be able to decode ApiResponse bodies, because every method below calls body<...>()
     * or call.body(typeInfo) on the reply.
     */
    constructor(engine: HttpClientEngine, sdkConfig: SdkConfig) : this(sdkConfig, HttpClient(engine) {

        // ContentNegotiation is what lets body<ApiResponse<T>>() and setBody(data object) work.
        // Without it no JSON converter is registered, and the typed decodes and JSON request
        // bodies below have nothing to convert them.
        install(ContentNegotiation) {
            // isLenient accepts relaxed JSON such as unquoted string values. ignoreUnknownKeys
            // lets the server add fields to the envelope or to any entity without breaking the
            // decode of the fields the model does know.
            json(Json {
                isLenient = true
                ignoreUnknownKeys = true
            })
        }
    })


    /**
     * Produces the value of the X-WS-Sign header. The parameters are turned into one canonical
     * text, sorted by name and given a fixed prefix, so the same parameters always give the same
     * signed text no matter the order in which they were appended.
     */
    private fun getRequestParametersSign(params: Parameters): String {
        // Sorting fixes the order. For example inAppTransactionId=t1, inAppProductId=p1,
        // productPrice=9.99 come out as inAppProductId=p1, inAppTransactionId=t1,
        // productPrice=9.99, because uppercase P sorts before T and lowercase p after both.
        // params[name] returns only the first value of a repeated name.
        val parts = params.names().sorted().map { name ->
            val value = params[name]?:""
            "$name=$value"
        }
        // For that example the joined text is
        // inAppProductId=p1&inAppTransactionId=t1&productPrice=9.99. Values are not URL-encoded
        // here, so the signed text holds the raw values, not the form-encoded bytes that go out on
        // the wire.
        val result = parts.joinToString("&")
        // The fixed prefix is part of what gets signed; for the example the signed text becomes
        // wd_ios%inAppProductId=p1&inAppTransactionId=t1&productPrice=9.99.
        val signString = "wd_ios%$result"
        // Logs the whole text, parameter values included, at debug level under the WDBokApi tag
        // before it is signed.
        Napier.d(message ="The sign string is $signString", tag = "WDBokApi")
        // The signing itself happens in sdkConfig.signRequest; this method only fixes the input,
        // so each caller must pass the very Parameters object it puts in the request body, or the
        // header will not match the form.
        return sdkConfig.signRequest(signString)
    }

    /**
     * Shared path for the block-based calls: block builds and executes the request, the reply is
     * decoded as ApiResponse<T> with T's full type, and errno picks the outcome. Being inline with
     * a reified T, each call site gets its own copy with T fixed, which typeOf below needs, and
     * the block may call suspend functions because it is inlined into this suspend body.
     */
    private suspend inline fun <reified T> handleResponse(
        block: () -> HttpResponse
    ): T? {
        try {
            // The request runs inside the try, so a connection or timeout failure while sending is
            // logged by the catch below with the same labels as an API error, then rethrown.
            val response = block()
            // typeOf keeps T's own type arguments, for example
            // ApiResponse<List<HelpFaqContainerEntity>>, so the data field is decoded into
            // entities rather than left untyped.
            val responseType = typeOf<ApiResponse<T>>()
            // typeInfoImpl pairs the Java reflection type with the Kotlin type for the body call;
            // the cast back to ApiResponse<T> is unchecked and relies on the decode having used
            // this same type.
            val apiResponse = response.call.body(
                typeInfoImpl(responseType.javaType, ApiResponse::class, responseType)
            ) as ApiResponse<T>
            // errno is the code inside the JSON body, not the HTTP status, so a reply with HTTP
            // status 200 can still end in ApiException.
            when (apiResponse.errno) {
                200 -> {
                    // A successful reply clears the token-invalid flag, so one good call undoes an
                    // earlier 401 mark.
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                // 1312 does not throw. The result is 1312L when T is Long, 1312 when T is Int, and
                // null for any other T: buyFromWallet gets 1312L, cancelOrder gets 1312, and
                // getHelpFaqList gets null.
                1312 -> {
                    // 1312 直接作为结果返回
                    return (if (1312L is T) 1312L else 1312) as? T
                }
                else -> {
                    Napier.e(message ="Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // Only 401 touches the token flag on the failure path; errno 500, for example,
                    // throws ApiException and leaves the flag as it was.
                    if (apiResponse.errno == 401) {
                        Napier.e(message ="Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    // ApiException carries errno, msg and errDetail from the envelope, so a caller
                    // can branch on errno after catching it.
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        }catch (e: Exception) {
            // The stack trace goes to standard error before the typed log line is written.
            e.printStackTrace()
            // The type check only chooses the log label; every branch falls through to the same
            // rethrow, so the exception type that reaches the caller is never changed.
            when(e) {
                is ApiException -> {
                    Napier.e(message ="ApiException: ${e.message}", tag = "ResponseHandler")
                }

                is SDKException -> {
                    Napier.e(message ="SDKException: ${e.message}", tag = "ResponseHandler")
                }

                is ClientRequestException -> {
                    Napier.e(message ="ClientRequestException: ${e.message}", tag = "ResponseHandler")
                }

                is ServerResponseException -> {
                    Napier.e(message ="ServerResponseException: ${e.message}", tag = "ResponseHandler")
                }
                else -> {
                    Napier.e(message ="Other Exception: ${e.message}", tag = "ResponseHandler")
                }
            }
            // Rethrows the same instance, so an ApiException raised above keeps its errno, message
            // and detail for the caller.
            throw e
        }
    }

    /**
     * 使用钱包余额购买固定商品
     *
     * @param productIds 书本商品ID列表（必传）
     * @param couponIds 券码ID（可选）
     * @param activityIds 活动ID（可选）
     * @param amount 钱包余额（必传）
     * @param couponAmount 券码金额（可选）
     * @param activityAmount 活动金额（可选）
     * @param trialCalType 试用费算法（必传）
     * @return Long? 订单ID
     */
    @OptIn(io.ktor.utils.io.InternalAPI::class)
    suspend fun buyFromWallet(
        productIds: List<Long>,
        couponIds: List<Long>?,
        activityIds: List<Long>?,
        amount: Float,
        couponAmount: Float,
        activityAmount: Float,
        trialCalType: Int,
    ): Long? {
        // requireLogin runs before the request is built, so if it throws, no order request is sent
        // and the catch inside handleResponse never sees it.
        sdkConfig.requireLogin()
        // With T = Long, errno 1312 comes back as 1312L rather than null; otherwise the result is
        // the order id from data, or null when the server sends none.
        val response = handleResponse<Long> {
            val builder = HttpRequestBuilder()
            builder.url {
                // takeFrom parses the joined string into the builder's URL, replacing scheme, host
                // and path with those of apiHost plus the fixed path.
                takeFrom("${sdkConfig.apiHost}/v1/user/order/buyFromWallet")
            }
            // The JSON content type tells ContentNegotiation to serialize the request object with
            // the client's Json settings when the request is sent.
            builder.contentType(ContentType.Application.Json)
            // All seven arguments are copied into the request object unchanged; the nullable id
            // lists are passed as given, and the three Float amounts are serialized as JSON
            // numbers.
            builder.setBody(
                BuyFromWalletRequest(
                    productIds = productIds,
                    couponIds = couponIds,
                    activityIds = activityIds,
                    amount = amount,
                    couponAmount = couponAmount,
                    activityAmount = activityAmount,
                    trialCalType = trialCalType
                )
            )
            // bodyType is assigned again from typeOf so the serializer encodes the body as
            // BuyFromWalletRequest.
            val bodyType = typeOf<BuyFromWalletRequest>()
            builder.bodyType = typeInfoImpl(bodyType.javaType, BuyFromWalletRequest::class, bodyType)
            // The method is set last; HttpStatement executes the builder as it stands when
            // execute() is called, so every field has to be set before that call.
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
        return response
    }

    /**
     * 取消订单
     *
     * @param orderId 订单ID（必传）
     * @return Int 操作结果
     */
    suspend fun cancelOrder(orderId: String?): Int {
        // Decoded as Int, so errno 1312 yields 1312 rather than null, and a 200 reply with no data
        // yields null, which the elvis below maps to 0.
        val response = handleResponse<Int> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/user/order/cancel")
                // parameter inside the url block still targets the request builder; a null orderId
                // adds no query parameter at all, because Ktor's parameter skips null values.
                builder.parameter("orderId", orderId)
            }
            // A POST with the order id in the query string and no body.
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
        // For example data 1 gives 1, data null gives 0, and errno 1312 gives 1312; every other
        // errno has already thrown inside handleResponse.
        return response ?: 0
    }

    /** Asks the server to email the receipt of the order; 1312 comes back as the result (see handleResponse). */
    suspend fun getOrderReceipt(orderId: String): Int? {
        // GET with orderId in the query; as an Int result a 200 with null data returns null here,
        // unlike cancelOrder, which turns null into 0.
        return handleResponse<Int> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/user/order/receipt")
                builder.parameter("orderId", orderId)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    /** The share links of a product; ChannelConfig.urlForChannel picks the one to share. */
    suspend fun getShareLinks(productType: entity.store.serializers.ProductType, productId: Long): entity.store.serializers.ChannelConfig? {
        // Both parameters go in the query, productType as its value field and productId as a
        // number; errno 1312 gives null because the result type is neither Int nor Long.
        return handleResponse<entity.store.serializers.ChannelConfig> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/share/links")
                builder.parameter("productType", productType.value)
                builder.parameter("productId", productId)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    // Suspending API calls: each call sends its request, reads the ApiResponse,
    // and logs and rethrows any failure.
    suspend fun checkAPIHostEnable(serverUrl: String): String? = try {
        // The URL is taken whole from serverUrl, not built on sdkConfig.apiHost, and the POST
        // carries no body; the reply still has to decode as ApiResponse<String>, or the decode
        // throws into the catch below.
        val response = httpClient.post {
            url {
                takeFrom(serverUrl)
            }
        }.body<ApiResponse<String>>()
        // The envelope's errno decides the result: 200 returns data, 1312 returns null because an
        // Int does not pass the cast to String, and anything else throws.
        when (response.errno) {
            200 -> {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            }

            // errno 1312 is handed back as the result instead of raising an error
            1312 -> 1312 as? String?

            else -> {
                Napier.e(
                    tag = "ResponseHandler",
                    message = "Invalid response errno ${response.errno}",
                )
                // A 401 is still thrown below. Before that, sdkConfig.userSettings.setTokenInvalid(true) is called, so
                // the flag is set even though the caller only sees the exception.
                if (response.errno == 401) {
                    Napier.e(
                        tag = "ResponseHandler",
                        message = "Invalid token, mark token as invalid",
                    )
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                // The throw lands in the catch below, which logs it a second time under the
                // ApiException label before rethrowing it.
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }
    } catch (error: Exception) {
        error.printStackTrace()
        when (error) {
            is ApiException -> Napier.e(
                tag = "ResponseHandler",
                message = "ApiException: ${error.message}",
            )

            is SDKException -> Napier.e(
                tag = "ResponseHandler",
                message = "SDKException: ${error.message}",
            )

            is ClientRequestException -> Napier.e(
                tag = "ResponseHandler",
                message = "ClientRequestException: ${error.message}",
            )

            is ServerResponseException -> Napier.e(
                tag = "ResponseHandler",
                message = "ServerResponseException: ${error.message}",
            )

            else -> Napier.e(
                tag = "ResponseHandler",
                message = "Other Exception: ${error.message}",
            )
        }
        // The original exception leaves the method; nothing is swallowed, so a failed check always
        // reaches the caller.
        throw error
    }

    /**
     * Sends deviceId as a form-encoded field to the path under sdkConfig.getBibleEndpoint().
     */
    suspend fun checkAndAddDevice(deviceId: String): Int = try {
        // Posts to the second base, sdkConfig.getBibleEndpoint(), with deviceId as the only
        // form-urlencoded field.
        val response = httpClient.post {
            url {
                takeFrom(sdkConfig.getBibleEndpoint() + "/v2/user/device/checkAndAdd")
            }
            // The explicit form content type matches the FormDataContent body that follows.
            contentType(ContentType.Application.FormUrlEncoded)
            setBody(
                FormDataContent(Parameters.build {
                    append("deviceId", deviceId)
                })
            )
        }.body<ApiResponse<Int>>()
        // data is Int? here: 200 gives the server's value and 1312 gives 1312. The line after the
        // when maps null to 0, so a 200 reply with null data returns 0.
        val data = when (response.errno) {
            200 -> {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            }

            // errno 1312 is handed back as the result instead of raising an error
            1312 -> 1312

            else -> {
                Napier.e(
                    tag = "ResponseHandler",
                    message = "Invalid response errno ${response.errno}",
                )
                if (response.errno == 401) {
                    Napier.e(
                        tag = "ResponseHandler",
                        message = "Invalid token, mark token as invalid",
                    )
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }
        (data as Int?) ?: 0
    } catch (error: Exception) {
        error.printStackTrace()
        when (error) {
            is ApiException -> Napier.e(
                tag = "ResponseHandler",
                message = "ApiException: ${error.message}",
            )

            is SDKException -> Napier.e(
                tag = "ResponseHandler",
                message = "SDKException: ${error.message}",
            )

            is ClientRequestException -> Napier.e(
                tag = "ResponseHandler",
                message = "ClientRequestException: ${error.message}",
            )

            is ServerResponseException -> Napier.e(
                tag = "ResponseHandler",
                message = "ServerResponseException: ${error.message}",
            )

            else -> Napier.e(
                tag = "ResponseHandler",
                message = "Other Exception: ${error.message}",
            )
        }
        throw error
    }

    /**
     * Uses sdkConfig.apiHost as its base, not sdkConfig.getBibleEndpoint() like checkAndAddDevice. It sends
     * sdkConfig.l() as a Bearer token and channel.value as the distributionChannel query
     * parameter.
     */
    suspend fun checkAppVersion(channel: APPDistributionChannel): UpgradeEntity? = try {
        // No login check runs before this GET; the Authorization header is built from the stored
        // token at the moment of the call.
        val response = httpClient.get {
            url {
                takeFrom(sdkConfig.apiHost + "/v1/app/checkversion")
                // channel.value is sent as the distributionChannel query parameter.
                parameter("distributionChannel", channel.value)
            }
            headers {
                // readToken() may return null or hold a null accessToken; in either case the
                // header is still sent, as the word Bearer followed by an empty token.
                header(
                    HttpHeaders.Authorization,
                    "Bearer ${sdkConfig.userSettings.readToken()?.accessToken ?: ""}"
                )
            }
        }.body<ApiResponse<UpgradeEntity>>()
        // errno 1312 gives null because UpgradeEntity cannot hold the Int, and a 200 with null
        // data also gives null, so a null result covers both cases.
        when (response.errno) {
            200 -> {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            }

            // errno 1312 is handed back as the result instead of raising an error
            1312 -> 1312 as? UpgradeEntity?

            else -> {
                Napier.e(
                    tag = "ResponseHandler",
                    message = "Invalid response errno ${response.errno}",
                )
                if (response.errno == 401) {
                    Napier.e(
                        tag = "ResponseHandler",
                        message = "Invalid token, mark token as invalid",
                    )
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }
    } catch (error: Exception) {
        error.printStackTrace()
        when (error) {
            is ApiException -> Napier.e(
                tag = "ResponseHandler",
                message = "ApiException: ${error.message}",
            )

            is SDKException -> Napier.e(
                tag = "ResponseHandler",
                message = "SDKException: ${error.message}",
            )

            is ClientRequestException -> Napier.e(
                tag = "ResponseHandler",
                message = "ClientRequestException: ${error.message}",
            )

            is ServerResponseException -> Napier.e(
                tag = "ResponseHandler",
                message = "ServerResponseException: ${error.message}",
            )

            else -> Napier.e(
                tag = "ResponseHandler",
                message = "Other Exception: ${error.message}",
            )
        }
        throw error
    }

    /**
     * Posts orderId and nonce as a JSON BraintreePaymentRequest under the payment path; the result
     * is the server's Int, 1312 for that errno, or 0 when data is null.
     */
    suspend fun checkoutBraintree(orderId: String, nonce: String): Int {
        try {
            val response = httpClient.post {
                url { takeFrom("${sdkConfig.apiHost}/v1/payment/braintree/checkout") }
                contentType(ContentType.Application.Json)
                setBody(BraintreePaymentRequest(orderId, nonce))
            }.body<ApiResponse<Int>>()
            // An if chain instead of when, with the same three outcomes; data stays Int? until the
            // elvis at the return.
            val data = if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            } else if (response.errno == 1312) {
                // Errno 1312 is handed back as the result value
                1312
            } else {
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
            // For example data 1 gives 1, data null gives 0, and errno 1312 gives 1312.
            return data ?: 0
        }catch (e: Exception){
            e.printStackTrace()
            // Each branch logs and rethrows by itself; the outcome is the same as one rethrow
            // after the when.
            when(e){
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else ->{
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun createInAppPurchaseOrder(
        inAppTransactionId: String,
        inAppProductId: String,
        productPrice: String,
    ): InAppPurchaseOrderEntity? {
        val secretKey = sdkConfig.secretKey
        // One Parameters object feeds both the signature and the body, so the header signs exactly
        // the three fields that are sent.
        val params = Parameters.build {
            append("inAppTransactionId", inAppTransactionId)
            append("inAppProductId", inAppProductId)
            append("productPrice", productPrice)
        }
        try {
            val response = httpClient.post {
                url {
                    takeFrom("${sdkConfig.apiHost}/v1/user/inAppPurchase/create")
                    // Signature over the form parameters
                    header("X-WS-Sign", getRequestParametersSign(params))
                }
                contentType(ContentType.Application.Json)
                // The form body is the same three fields that were signed; a new field has to go
                // into params above so that it is both sent and covered by the signature.
                setBody(FormDataContent(params))
            }.body<ApiResponse<InAppPurchaseOrderEntity>>()
            // errno 1312 returns null, because an Int does not pass the cast to
            // InAppPurchaseOrderEntity.
            return if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            } else if (response.errno == 1312) {
                1312 as? InAppPurchaseOrderEntity?
            } else {
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }catch (e: Exception){
            e.printStackTrace()
            when(e){
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else ->{
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     * payMethod defaults to null; how a null is written in the JSON body depends on
     * PaymentIntentRequest's serialization settings.
     */
    @Throws(ApiException::class)
    suspend fun createPaymentIntent(orderId: String, amount: Float, payMethod: String? = null) : String? {
        try {
            val response =
                httpClient.post {
                    url { takeFrom("${sdkConfig.apiHost}/v1/payment/stripe/customer/create_payment_intent") }
                    contentType(ContentType.Application.Json)
                    // orderId, amount and payMethod travel together as a JSON
                    // PaymentIntentRequest, with amount kept as a Float.
                    setBody(PaymentIntentRequest(orderId, amount, payMethod))
                }.body<ApiResponse<String>>()
            // 200 returns the String data, 1312 returns null through the cast, and every other
            // errno throws.
            return if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            } else if (response.errno == 1312) {
                1312 as? String?
            }else{
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }catch (e: Exception){
            e.printStackTrace()
            when(e){
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else ->{
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /*
     * Wraps three POST endpoints that share one errno rule: 200 returns the data, 1312 is a separate
     * non-throwing branch, and any other errno throws ApiException, with 401 first calling
     * sdkConfig.userSettings.setTokenInvalid(true).
     */
    // 获取支付订单
    @Throws(ApiException::class)
    suspend fun createPaymentOrder(
        productIdList: List<Long>,// 购买商品列表
        entity: PaymentAmountEntity
    ): String? {
        // The URL string is built before the try, so only the request, its decode and the errno
        // handling are covered by the catch.
        val url = "${sdkConfig.apiHost}/v1/user/order/create"
        try {
            // post(url) takes the URL string directly instead of takeFrom; the block only sets the
            // content type and body.
            val response: HttpResponse = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                // actualAmount, couponAmount, activityAmount, the id lists and trialCalType are
                // copied as they are from the entity.
                setBody(
                    CreateOrderRequest(
                        productIdList = productIdList,
                        actualAmount = entity.actualAmount,
                        couponAmount = entity.couponAmount,
                        activityAmount = entity.activityAmount,
                        couponIds = entity.getCouponIdList(),
                        activityIds = entity.getActivityIdList(),
                        trialCalType = entity.trialCalType
                    )
                )
            }
            // Decoded as ApiResponse<String?>, so the created order value may be null even on a
            // 200.
            val body = response.body<ApiResponse<String?>?>() as ApiResponse<String?>
            // data is assigned in each branch that does not throw, so it is always set before the
            // return.
            var data: String?
            when (body.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    data = body.data
                }

                // 1312 sets data to null, since an Int does not pass the cast to String.
                1312 -> {
                    // the 1312 code is cast to the result type
                    data = 1312 as? String
                }

                else -> {
                    Napier.e("Invalid response errno ${body.errno}", tag = "ResponseHandler")
                    if (body.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(body.errno, body.msg, body.errDetail)
                }
            }
            return data
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }


    /**
     *  删除用户
     */
    suspend fun deleteUserAccount(): String? {
        // A POST with neither body nor query parameters to the account delete path.
        val url = "${sdkConfig.apiHost}/v1/user/account/delete"
        try {
            val response: HttpResponse = httpClient.post(url)
            // The reply's data is a String that the method returns as the message; 1312 gives null
            // through the cast.
            val body = response.body<ApiResponse<String?>?>() as ApiResponse<String?>
            var msgDelAccount: String?
            when (body.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    msgDelAccount = body.data
                }

                1312 -> {
                    // the 1312 code is cast to the result type
                    msgDelAccount = 1312 as? String
                }

                else -> {
                    Napier.e("Invalid response errno ${body.errno}", tag = "ResponseHandler")
                    if (body.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(body.errno, body.msg, body.errDetail)
                }
            }
            return msgDelAccount
        } catch (e: Exception) {
            e.printStackTrace()

            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }


    /**
     * 删除用户设备
     */
    suspend fun deleteUserDevice(
        deviceId: String
    ): Int {
        // The base comes from sdkConfig.getBibleEndpoint(), not from v() as in the other two calls.
        val url = "${sdkConfig.getBibleEndpoint()}/v2/user/device/del"
        // deviceId goes out as a form field in a POST to the getBibleEndpoint() base.
        try {
            val response: HttpResponse = httpClient.post(url) {
                contentType(ContentType.Application.Json)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("deviceId", deviceId)
                        }
                    )
                )
            }
            // Decoded as Int?; msgDelDevice starts at 0 and every branch that does not throw
            // overwrites it.
            val body = response.body<ApiResponse<Int?>?>() as ApiResponse<Int?>
            var msgDelDevice: Int = 0
            when (body.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    // For example data 1 gives 1, and data null gives 0.
                    msgDelDevice = body.data ?: 0
                }

                1312 -> {
                    // As the result is an Int, 1312 is returned as the number itself.
                    msgDelDevice = 1312
                }

                else -> {
                    Napier.e("Invalid response errno ${body.errno}", tag = "ResponseHandler")
                    if (body.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(body.errno, body.msg, body.errDetail)
                }
            }

            return msgDelDevice
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /*
     * Each call sends a GET to the base URL from sdkConfig.apiHost, decodes the ApiResponse envelope and
     * branches on its errno rather than the HTTP status.
     */
	suspend fun getActivityDetailData(activityId: Long): ProductActivityEntity? {
		// A GET with no parameters; the path comes whole from
		// ApiPath.getActivityDetailAPI(activityId) and is appended to apiHost.
		try {
			val httpResponse: HttpResponse = httpClient.get {
				url {
					takeFrom("${sdkConfig.apiHost}${ApiPath.getActivityDetailAPI(activityId)}")
				}
			}

			// Typed as ApiResponse<ProductActivityEntity?>, so a missing or null data decodes
			// without error and comes back as null on 200.
			val responseData: ApiResponse<ProductActivityEntity?> =
				httpResponse.body<ApiResponse<ProductActivityEntity?>>()

			return when (responseData.errno) {
				200 -> {
					sdkConfig.userSettings.setTokenInvalid(false)
					responseData.data
				}

				1312 -> {
					// The return inside the when branch leaves the method directly; its value is
					// null because the Int does not pass the cast.
					return 1312 as? ProductActivityEntity?
				}

				else -> {
					Napier.e("Invalid response errno ${responseData.errno}", tag = "ResponseHandler")
					// A 401 errno calls sdkConfig.userSettings.setTokenInvalid(true) before the ApiException is thrown,
					// so that call happens even though the method then fails.
					if (responseData.errno == 401) {
						Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
						sdkConfig.userSettings.setTokenInvalid(true)
					}
					throw ApiException(
						errno = responseData.errno,
						msg = responseData.msg,
						errDetail = responseData.errDetail
					)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			when (e) {
				is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
				is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
				is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
				is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
				else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
			}
			throw e
		}
	}

	/**
	 * Java callers see a throws clause for ApiException; the Kotlin behaviour is unchanged.
	 */
	@Throws(ApiException::class)
	suspend fun getAppDownloadUrl(
		fileId: String,
		channel: APPDistributionChannel,
	): APKDownloadUrlEntity? {
		// The path is computed from fileId before the try, so an exception from
		// ApiPath.appDownloadUrl would not be logged by the catch below.
		val path = ApiPath.appDownloadUrl(fileId)
		try {
			val httpResponse: HttpResponse = httpClient.get {
				url {
					takeFrom("${sdkConfig.apiHost}${path}")
					// The distribution channel rides as a query parameter next to the file id that
					// is already in the path.
					parameter("distributionChannel", channel.value)
				}
			}

			val responseData: ApiResponse<APKDownloadUrlEntity?> =
				httpResponse.body<ApiResponse<APKDownloadUrlEntity?>>()

			// The same three-way errno split as getActivityDetailData, with 1312 giving null for
			// APKDownloadUrlEntity.
			return when (responseData.errno) {
				200 -> {
					sdkConfig.userSettings.setTokenInvalid(false)
					responseData.data
				}

				1312 -> {
					return 1312 as? APKDownloadUrlEntity?
				}

				else -> {
					Napier.e("Invalid response errno ${responseData.errno}", tag = "ResponseHandler")
					if (responseData.errno == 401) {
						Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
						sdkConfig.userSettings.setTokenInvalid(true)
					}
					throw ApiException(
						errno = responseData.errno,
						msg = responseData.msg,
						errDetail = responseData.errDetail
					)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			when (e) {
				is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
				is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
				is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
				is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
				else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
			}
			throw e
		}
	}

	/**
	 * categoryIds is one string sent as is in the query, so its format is up to the caller; the
	 * result is an ArrayList of per-category counts.
	 */
	suspend fun getBookCategoryProductCount(categoryIds: String): ArrayList<ProductCountEntity>? {
		try {
			val httpResponse: HttpResponse = httpClient.get {
				url {
					takeFrom("${sdkConfig.apiHost}/v1/store/category/productCount")
					parameter("categoryIds", categoryIds)
				}
			}

			// Decoded straight into the ArrayList the method returns, so no conversion happens
			// between decode and return.
			val responseData: ApiResponse<ArrayList<ProductCountEntity>?> =
				httpResponse.body<ApiResponse<ArrayList<ProductCountEntity>?>>()

			return when (responseData.errno) {
				200 -> {
					sdkConfig.userSettings.setTokenInvalid(false)
					responseData.data
				}

				1312 -> {
					return 1312 as? ArrayList<ProductCountEntity>?
				}

				else -> {
					Napier.e("Invalid response errno ${responseData.errno}", tag = "ResponseHandler")
					if (responseData.errno == 401) {
						Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
						sdkConfig.userSettings.setTokenInvalid(true)
					}
					throw ApiException(
						errno = responseData.errno,
						msg = responseData.msg,
						errDetail = responseData.errDetail
					)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			when (e) {
				is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
				is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
				is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
				is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
				else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
			}
			throw e
		}
	}

    /**
     * The same product detail as [getBookDetailInfo], left as the raw `data` JSON so a caller can
     * decode it with another serializer (the store's full product record).
     */
    suspend fun getProductDetailJson(productId: Long): kotlinx.serialization.json.JsonElement? =
        handleResponse<kotlinx.serialization.json.JsonElement> {
            // data stays a JsonElement, so no entity fields are checked here; the caller's own
            // decode decides what the JSON must contain. Errno 1312 gives null.
            httpClient.get { url("${sdkConfig.apiHost}${ApiPath.productDetailInfo(productId)}") }
        }

    /**
     * Fetches the product detail through the ApiResponse-taking handleResponse: the body is
     * decoded here, the shared helper maps errno, and the catch only logs by type and rethrows.
     */
    suspend fun getBookDetailInfo(productId: Long): ProductDetailEntity? {
        return try {
            // Decoding happens inside the try, so a malformed body reaches the catch under the
            // Other Exception label.
            val response = httpClient.get {
                url("${sdkConfig.apiHost}${ApiPath.productDetailInfo(productId)}")
            }.body<ApiResponse<ProductDetailEntity>>()

            // Resolves to the non-suspend overload that takes the decoded envelope. For an errno
            // other than 200 or 1312 it logs, handles 401 and throws through handleErrorResponse,
            // and the catch here then logs that ApiException once more.
            handleResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            // logError writes through Napier with the ResponseHandler tag, giving the same output
            // as the inline Napier.e calls elsewhere.
            when (e) {
                is ApiException -> {
                    logError("ApiException: ${e.message}")
                    throw e
                }

                is SDKException -> {
                    logError("SDKException: ${e.message}")
                    throw e
                }

                is ClientRequestException -> {
                    logError("ClientRequestException: ${e.message}")
                    throw e
                }

                is ServerResponseException -> {
                    logError("ServerResponseException: ${e.message}")
                    throw e
                }

                else -> {
                    logError("Other Exception: ${e.message}")
                    throw e
                }
            }
        }
    }

    /**
     * Same shape as getBookDetailInfo, for the key of fileId; the key entity is returned as
     * decoded, or null on errno 1312 because T is not Int.
     */
    suspend fun getBookEncryptionKey(fileId: String): FileEncryptionKeyEntity? {
        return try {
            val response = httpClient.get {
                url("${sdkConfig.apiHost}${ApiPath.encryptionKey(fileId)}")
            }.body<ApiResponse<FileEncryptionKeyEntity>>()
            handleResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    logError("ApiException: ${e.message}")
                    throw e
                }

                is SDKException -> {
                    logError("SDKException: ${e.message}")
                    throw e
                }

                is ClientRequestException -> {
                    logError("ClientRequestException: ${e.message}")
                    throw e
                }

                is ServerResponseException -> {
                    logError("ServerResponseException: ${e.message}")
                    throw e
                }

                else -> {
                    logError("Other Exception: ${e.message}")
                    throw e
                }
            }
        }
    }

    /**
     * One page of a store section's products: GET [dataSource] (a path on the API host, or a full
     * URL) with [params] as query parameters.
     */
    suspend fun getSectionProducts(dataSource: String, params: Map<String, Any?>): ProductPageListEntity? {
        // No try here: a network or decoding failure propagates without the typed log line the
        // other calls print.
        val response = httpClient.get {
            // A dataSource that starts with http is used unchanged as the full URL; anything else,
            // such as a path starting with a slash, is appended to apiHost as text.
            url(if (dataSource.startsWith("http")) dataSource else "${sdkConfig.apiHost}$dataSource")
            // Each map entry becomes a query parameter through toString; entries whose value is
            // null are skipped by Ktor's parameter.
            params.forEach { (key, value) -> parameter(key, value) }
        }.body<ApiResponse<ProductPageListEntity>>()
        // The decoded envelope goes to the ApiResponse overload, which may still throw
        // ApiException for a failing errno.
        return handleResponse(response)
    }

    /**
     * One page of the in-book full-text search: the sentences of book [resourceId] that match
     * [text], grouped by chapter.
     */
    suspend fun searchSentences(resourceId: String, text: String, page: Int, pageSize: Int): MovieInfo? =
        handleResponse<MovieInfo> {
            // All four arguments go into the query, with page and pageSize turned into text by
            // parameter; errno 1312 gives null for MovieInfo.
            httpClient.get {
                url("${sdkConfig.apiHost}/v1/reader/sentence/search")
                parameter("resourceId", resourceId)
                parameter("text", text)
                parameter("page", page)
                parameter("pageSize", pageSize)
            }
        }

    /**
     * categoryId picks the path through ApiPath.productList, and page is the only query parameter.
     */
    suspend fun getCategoryBookList(categoryId: Long, page: Int): ProductPageListEntity? {
        return try {
            val response = httpClient.get {
                url("${sdkConfig.apiHost}${ApiPath.productList(categoryId)}")
                // page is converted to a string here; parameter would produce the same text from
                // the Int.
                parameter("page", page.toString())
            }.body<ApiResponse<ProductPageListEntity>>()
            handleResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    logError("ApiException: ${e.message}")
                    throw e
                }

                is SDKException -> {
                    logError("SDKException: ${e.message}")
                    throw e
                }

                is ClientRequestException -> {
                    logError("ClientRequestException: ${e.message}")
                    throw e
                }

                is ServerResponseException -> {
                    logError("ServerResponseException: ${e.message}")
                    throw e
                }

                else -> {
                    logError("Other Exception: ${e.message}")
                    throw e
                }
            }
        }
    }

    /**
     * Maps an already decoded envelope: 1312 and 200 return, anything else goes to
     * handleErrorResponse. Unlike the block overload it is not suspend and does not catch, so
     * callers wrap it in their own try; here 1312 as? T gives null when T is Long, since only the
     * block overload special-cases Long.
     */
    private inline fun <reified T> handleResponse(response: ApiResponse<T>): T? {
        return when (response.errno) {
            // Errno 1312 is handed back as the result itself instead of raising an error
            1312 -> 1312 as? T
            200 -> {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            }

            else -> {
                logError("Invalid response errno ${response.errno}")
                // handleErrorResponse returns Nothing, so this branch type-checks as T? without
                // producing a value.
                handleErrorResponse(response.errno,response.msg,response.errDetail)
            }
        }
    }



    /**
     * Marks the token invalid on 401 and always throws; the Nothing return type lets callers use
     * it as the last expression of a branch.
     */
    private fun handleErrorResponse(errorCode: Int, errorMsg: String?, errDetail: ErrorDetail?): Nothing {
        if (errorCode == 401) {
            // Mark token as invalid
            logError("Invalid token, mark token as invalid")
            sdkConfig.userSettings.setTokenInvalid(true)
        }
        // Thrown unconditionally, so code after a call to this method never runs.
        throw ApiException(errorCode, errorMsg, errDetail)
    }

    /**
     * Logs at error level with the ResponseHandler tag shared by every handler here.
     */
    private fun logError(message: String) {
        Napier.e(message, tag = "ResponseHandler")
    }

    /**
     * GET on the ApiPath.COUPONS_COUNT path with status as a query parameter.
     */
    suspend fun getCouponCount(status: Int): CouponCountEntity? {
        return try {
            val response: ApiResponse<CouponCountEntity?> =  httpClient.get {
                url {
                    takeFrom(sdkConfig.apiHost + ApiPath.COUPONS_COUNT)
                    parameter("status", status)
                }
            }.body()

            when(response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                1312 -> {
                    // The error code itself is cast to the result type
                    1312 as? CouponCountEntity?
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    // The nested when has one real case; every errno other than 401 falls to Unit,
                    // and only the throw below follows.
                    when(response.errno) {
                        401 -> {
                            Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                            sdkConfig.userSettings.setTokenInvalid(true)
                        }
                        else -> Unit
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }

        } catch (thrown: Exception) {
            thrown.printStackTrace()
            when(thrown) {
                is ApiException -> {
                    Napier.e("ApiException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is SDKException -> {
                    Napier.e("SDKException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                else -> {
                    Napier.e("Other Exception: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
            }
        }
    }



    /**
     * The status selects the path through ApiPath.getCouponStatusList, so it is not sent again as
     * a query parameter.
     */
    suspend fun getCouponList(status: Int, minId: Long): List<CouponEntity>? {
        return try {
            val response: ApiResponse<List<CouponEntity>?> =  httpClient.get {
                url {
                    takeFrom(sdkConfig.apiHost + ApiPath.getCouponStatusList(status))
                    // minId is sent under the query name id; for example minId 0 sends id=0.
                    parameter("id", minId)
                }
            }.body()

            when(response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                1312 -> {
                    // The error code itself is cast to the result type
                    1312 as? List<CouponEntity>?
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    when(response.errno) {
                        401 -> {
                            Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                            sdkConfig.userSettings.setTokenInvalid(true)
                        }
                        else -> Unit
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }

        } catch (thrown: Exception) {
            thrown.printStackTrace()
            when(thrown) {
                is ApiException -> {
                    Napier.e("ApiException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is SDKException -> {
                    Napier.e("SDKException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                else -> {
                    Napier.e("Other Exception: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
            }
        }
    }

    /**
     * This call is built on sdkConfig.getBibleEndpoint() with a fixed path, not on sdkConfig.apiHost and ApiPath like
     * the coupon calls, and it sends no parameters.
     */
    suspend fun getDeviceManagerCount(): DeviceCountEntity? {
        // GET returning DeviceCountEntity; errno 1312 gives null, and 401 flags the token before
        // the throw.
        return try {
            val response: ApiResponse<DeviceCountEntity?> =  httpClient.get {
                url {
                    takeFrom(sdkConfig.getBibleEndpoint() + "/v2/app/consumer")
                }
            }.body()

            when(response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                1312 -> {
                    // The error code itself is cast to the result type
                    1312 as? DeviceCountEntity?
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    when(response.errno) {
                        401 -> {
                            Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                            sdkConfig.userSettings.setTokenInvalid(true)
                        }
                        else -> Unit
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }

        } catch (thrown: Exception) {
            thrown.printStackTrace()
            when(thrown) {
                is ApiException -> {
                    Napier.e("ApiException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is SDKException -> {
                    Napier.e("SDKException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
                else -> {
                    Napier.e("Other Exception: ${thrown.message}", tag = "ResponseHandler")
                    throw(thrown)
                }
            }
        }
    }

    /**
     * Reads the payment ephemeral key; the request and the separate body decode both sit inside
     * the try.
     */
    suspend fun getEphemeralKeyEntity(): EphemeraKeyEntity? {
        return try {
            val httpResponse = httpClient.get {
                // The path is appended to sdkConfig.apiHost as plain text. Since the path starts with
                // "/", that value must not end with one, or the URL gets a double slash.
                url(sdkConfig.apiHost + "/v1/payment/stripe/ephemeral_keys")
            }
            val result = httpResponse.body<ApiResponse<EphemeraKeyEntity?>>()
            when (result.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    result.data
                }
                1312 -> 1312 as? EphemeraKeyEntity?
                else -> {
                    Napier.e("Invalid response errno ${result.errno}", tag = "ResponseHandler")
                    if (result.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(result.errno, result.msg, result.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An if chain replaces the when; each match logs and throws, and only an exception
            // matching none of the four types reaches the last log line.
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            throw e
        }
    }

    /**
     * feedbackId is placed in the path by ApiPath.getFeedbackDetail; the reply is the list of
     * detail entries for that feedback, or null on 1312.
     */
    suspend fun getFeedbackDetailList(feedbackId: Long): List<FeedbackDetailEntity>? {
        return try {
            val httpResponse = httpClient.get {
                url(sdkConfig.apiHost + ApiPath.getFeedbackDetail(feedbackId))
            }
            val result = httpResponse.body<ApiResponse<List<FeedbackDetailEntity>?>>()
            when (result.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    result.data
                }
                1312 -> 1312 as? List<FeedbackDetailEntity>?
                else -> {
                    Napier.e("Invalid response errno ${result.errno}", tag = "ResponseHandler")
                    if (result.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(result.errno, result.msg, result.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            throw e
        }

    }

    /** The number of books in the user's favourites; same errno handling as getFeedbackStatus. */
    suspend fun getFavoriteCount(): Int? {
        // No try and no 1312 branch: errno 200 returns data, every other errno, 1312 included,
        // throws ApiException, and nothing is logged.
        val result = httpClient.get {
            url(sdkConfig.apiHost + "/v1/user/favorite/count")
        }.body<ApiResponse<Int?>>()
        if (result.errno == 200) {
            sdkConfig.userSettings.setTokenInvalid(false)
            return result.data
        }
        // 401 flags the token before the throw; no other errno changes the flag.
        if (result.errno == 401) {
            sdkConfig.userSettings.setTokenInvalid(true)
        }
        // For example errno 1312 raises ApiException carrying 1312, while most methods here return
        // on 1312.
        throw ApiException(result.errno, result.msg, result.errDetail)
    }

    /** The user's favourite books changed after [lastUpdateTime] (0 for all); same errno handling as getFavoriteCount. */
    suspend fun getFavoriteBookList(lastUpdateTime: Long): List<com.pelnetec.talnenia.entity.store.FavoriteBookEntity>? {
        // requireLogin runs first, so the list is only fetched when it does not throw.
        sdkConfig.requireLogin()
        val result = httpClient.get {
            url(sdkConfig.apiHost + "/v1/user/favorite/list")
            // lastUpdateTime is sent in the query as its decimal text.
            parameter("lastUpdateTime", lastUpdateTime)
        }.body<ApiResponse<List<com.pelnetec.talnenia.entity.store.FavoriteBookEntity>?>>()
        if (result.errno == 200) {
            sdkConfig.userSettings.setTokenInvalid(false)
            return result.data
        }
        if (result.errno == 401) {
            sdkConfig.userSettings.setTokenInvalid(true)
        }
        throw ApiException(result.errno, result.msg, result.errDetail)
    }

    /** An author's (editor's) page in [language]; same errno handling as getFavoriteCount. */
    suspend fun getEditorDetails(editorId: Long, language: String): com.pelnetec.talnenia.entity.store.EditorDetailsEntity? {
        // ApiPath.editorDetails takes no id, so editorId travels as a query parameter next to
        // language.
        val result = httpClient.get {
            url(sdkConfig.apiHost + ApiPath.editorDetails)
            parameter("language", language)
            parameter("editorId", editorId)
        }.body<ApiResponse<com.pelnetec.talnenia.entity.store.EditorDetailsEntity?>>()
        if (result.errno == 200) {
            sdkConfig.userSettings.setTokenInvalid(false)
            return result.data
        }
        if (result.errno == 401) {
            sdkConfig.userSettings.setTokenInvalid(true)
        }
        throw ApiException(result.errno, result.msg, result.errDetail)
    }

    /** A publisher's page in [language]; same errno handling as getFavoriteCount. */
    suspend fun getPublisherDetails(publisherId: Long, language: String): com.pelnetec.talnenia.entity.store.PublisherDetailsEntity? {
        // The same request shape as getEditorDetails, with publisherId in place of editorId; errno
        // 1312 throws here too.
        val result = httpClient.get {
            url(sdkConfig.apiHost + ApiPath.publisherDetails)
            parameter("language", language)
            parameter("publisherId", publisherId)
        }.body<ApiResponse<com.pelnetec.talnenia.entity.store.PublisherDetailsEntity?>>()
        if (result.errno == 200) {
            sdkConfig.userSettings.setTokenInvalid(false)
            return result.data
        }
        if (result.errno == 401) {
            sdkConfig.userSettings.setTokenInvalid(true)
        }
        throw ApiException(result.errno, result.msg, result.errDetail)
    }

    /** The help centre's FAQ groups for [language] (same request as TalneNiaAllExceptionsApi.getHelpFaqList). */
    suspend fun getHelpFaqList(language: String): List<com.pelnetec.talnenia.entity.feedback.HelpFaqContainerEntity>? {
        // Goes through the block overload of handleResponse, so unlike getFavoriteCount it logs
        // failures and returns null for 1312.
        return handleResponse<List<com.pelnetec.talnenia.entity.feedback.HelpFaqContainerEntity>> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/app/help/faqs")
                builder.parameter("language", language)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * A GET with no parameters; the status entity is returned as decoded.
     */
    suspend fun getFeedbackStatus(): FeedbackStatusEntity? {
        return try {
            val httpResponse = httpClient.get {
                url(sdkConfig.apiHost + "/v1/user/feedback/status")
            }
            val result = httpResponse.body<ApiResponse<FeedbackStatusEntity?>>()
            when (result.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    result.data
                }
                1312 -> 1312 as? FeedbackStatusEntity?
                else -> {
                    Napier.e("Invalid response errno ${result.errno}", tag = "ResponseHandler")
                    if (result.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(result.errno, result.msg, result.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            }
            Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            throw e
        }
    }

    // Suspending requests that load feedback tags, a file download URL and a help article,
    // each with the same response and exception handling.
    suspend fun getFeedbackTagList(entrance: Int): List<FeedbackTagEntity>? {
        // Builds the request by hand with HttpRequestBuilder and HttpStatement, then decodes with
        // an explicit TypeInfo, the same steps the block handleResponse performs, written out
        // inline.
        try {
            val builder = HttpRequestBuilder()
            builder.url {
                // The query parameters go onto the URL formed by the sdkConfig.apiHost prefix plus
                // this fixed path.
                takeFrom("${sdkConfig.apiHost}/v1/user/feedback/tags")
                // entrance is sent as its number.
                builder.parameter("entrance", entrance)
                // The language sent is the value of sdkConfig.market.
                builder.parameter("language", sdkConfig.market.value)
            }
            builder.method = HttpMethod.Get
            val httpResponse = HttpStatement(builder, httpClient).execute()
            // The full generic type keeps FeedbackTagEntity as the element type while decoding.
            val responseType = typeOf<ApiResponse<List<FeedbackTagEntity>>>()
            val response = httpResponse.call.body(typeInfoImpl(responseType.javaType, ApiResponse::class, responseType)) as ApiResponse<List<FeedbackTagEntity>>

            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                1312 -> 1312 as? List<FeedbackTagEntity>
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    // Only errno 401 flags the token through sdkConfig.userSettings.setTokenInvalid(true); every other
                    // failing errno just throws.
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    @Throws(ApiException::class)
    suspend fun getFileDownloadUrl(fileId: String): BookFileDownloadEntity? {
        try {
            val builder = HttpRequestBuilder()
            builder.url {
                // The file id is placed in the path by ApiPath.downloadUrl; no query parameters
                // are added.
                takeFrom("${sdkConfig.apiHost}${ApiPath.downloadUrl(fileId)}")
            }
            builder.method = HttpMethod.Get
            val httpResponse = HttpStatement(builder, httpClient).execute()
            val responseType = typeOf<ApiResponse<BookFileDownloadEntity>>()
            val response = httpResponse.call.body(typeInfoImpl(responseType.javaType, ApiResponse::class, responseType)) as ApiResponse<BookFileDownloadEntity>

            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                // 1312 becomes null for this entity type.
                1312 -> 1312 as? BookFileDownloadEntity
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    /**
     * The article id is sent as the id query parameter on a fixed help path.
     */
    suspend fun getHelpArticle(articleId: Long): HelpArticleEntity? {
        try {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/app/help/article")
                builder.parameter("id", articleId)
            }
            builder.method = HttpMethod.Get
            val httpResponse = HttpStatement(builder, httpClient).execute()
            val responseType = typeOf<ApiResponse<HelpArticleEntity>>()
            val response = httpResponse.call.body(typeInfoImpl(responseType.javaType, ApiResponse::class, responseType)) as ApiResponse<HelpArticleEntity>

            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                1312 -> 1312 as? HelpArticleEntity
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

  /**
   * This request can be used to get host api server
   *
   * @param apiUrl api host
   * @return target api server url
   */
  suspend fun getHostAPIServer(apiUrl: String): String? {
    // The whole try expression is the result: the when's value on success, or the catch
    // rethrowing.
    return try {
      // The URL comes from HostApiUrlBuilder(apiUrl), not from sdkConfig.apiHost.
      val apiData: ApiResponse<String?> = httpClient.get { url(HostApiUrlBuilder(apiUrl)) }.body()
      val errNo = apiData.errno
      when (errNo) {
        // Errno 200 calls sdkConfig.userSettings.setTokenInvalid(false) before returning data; data may still be null, so a
        // null result does not signal failure.
        200 -> {
          sdkConfig.userSettings.setTokenInvalid(false)
          apiData.data
        }

        // 1312 gives null because an Int does not pass the cast to String.
        1312 -> 1312 as? String?

        else -> {
          Napier.e(message = "Invalid response errno ${apiData.errno}", tag = "ResponseHandler")
          // Errno here is read from the response body, not the HTTP status; 401 additionally calls
          // sdkConfig.userSettings.setTokenInvalid(true) before throwing.
          if (apiData.errno == 401) {
            Napier.e(message = "Invalid token, mark token as invalid", tag = "ResponseHandler")
            sdkConfig.userSettings.setTokenInvalid(true)
          }
          throw ApiException(apiData.errno, apiData.msg, apiData.errDetail)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      when (e) {
        is ApiException -> Napier.e(message = "ApiException: ${e.message}", tag = "ResponseHandler")
        is SDKException -> Napier.e(message = "SDKException: ${e.message}", tag = "ResponseHandler")
        is ClientRequestException -> Napier.e(message = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
        is ServerResponseException -> Napier.e(message = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
        else -> Napier.e(message = "Other Exception: ${e.message}", tag = "ResponseHandler")
      }
      throw e
    }
  }

  /**
   * lastPublishId is sent as a query parameter, and the reply is decoded straight into a nullable
   * list.
   */
  suspend fun getInAppPurchaseProductList(lastPublishId: Long): List<InAppPurchaseProductEntity>? {
    return try {
      val apiData: ApiResponse<List<InAppPurchaseProductEntity>?> =
        httpClient.get {
          url(sdkConfig.apiHost + "/v1/store/inAppPurchase/list")
          parameter("lastPublishId", lastPublishId)
        }.body()
      val errNo = apiData.errno
      when (errNo) {
        200 -> {
          sdkConfig.userSettings.setTokenInvalid(false)
          apiData.data
        }

        1312 -> 1312 as? List<InAppPurchaseProductEntity>?

        else -> {
          Napier.e(message = "Invalid response errno ${apiData.errno}", tag = "ResponseHandler")
          if (apiData.errno == 401) {
            Napier.e(message = "Invalid token, mark token as invalid", tag = "ResponseHandler")
            sdkConfig.userSettings.setTokenInvalid(true)
          }
          throw ApiException(apiData.errno, apiData.msg, apiData.errDetail)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      when (e) {
        is ApiException -> Napier.e(message = "ApiException: ${e.message}", tag = "ResponseHandler")
        is SDKException -> Napier.e(message = "SDKException: ${e.message}", tag = "ResponseHandler")
        is ClientRequestException -> Napier.e(message = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
        is ServerResponseException -> Napier.e(message = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
        else -> Napier.e(message = "Other Exception: ${e.message}", tag = "ResponseHandler")
      }
      throw e
    }
  }

  /**
   * ApiPath.getNotificationDetail is invoked with id to build the path, and type goes in the
   * query.
   */
  suspend fun getNotificationDetail(id: Long, type: Int): NotificationDetailEntity? {
    return try {
      val apiData: ApiResponse<NotificationDetailEntity?> =
        httpClient.get {
          url(sdkConfig.apiHost + ApiPath.getNotificationDetail.invoke(id))
          parameter("type", type)
        }.body()
      val errNo = apiData.errno
      when (errNo) {
        200 -> {
          sdkConfig.userSettings.setTokenInvalid(false)
          apiData.data
        }

        1312 -> 1312 as? NotificationDetailEntity?

        else -> {
          Napier.e(message = "Invalid response errno ${apiData.errno}", tag = "ResponseHandler")
          if (apiData.errno == 401) {
            Napier.e(message = "Invalid token, mark token as invalid", tag = "ResponseHandler")
            sdkConfig.userSettings.setTokenInvalid(true)
          }
          throw ApiException(apiData.errno, apiData.msg, apiData.errDetail)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      when (e) {
        is ApiException -> Napier.e(message = "ApiException: ${e.message}", tag = "ResponseHandler")
        is SDKException -> Napier.e(message = "SDKException: ${e.message}", tag = "ResponseHandler")
        is ClientRequestException -> Napier.e(message = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
        is ServerResponseException -> Napier.e(message = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
        else -> Napier.e(message = "Other Exception: ${e.message}", tag = "ResponseHandler")
      }
      throw e
    }
  }

    /*
     * Each call joins sdkConfig.apiHost with an endpoint path and decodes the body as ApiResponse. Errno
     * 200 returns data, which may be null because the return types are nullable. Any errno other than
     * 200 or 1312 throws ApiException.
     */
    suspend fun getNotificationList(
        lastPublishId: Long,
        typeList: List<Int>?
    ): List<NotificationEntity>? {
        // The try covers both the request and the decode; the catch logs by type and rethrows.
        try {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.url { urlBuilder: URLBuilder ->
                urlBuilder.takeFrom(sdkConfig.apiHost + ApiPath.getNotificationList.invoke(lastPublishId)
                )
                // The type filter is joined with commas: [1, 3] gives 1,3, [5] gives 5, and both
                // null and an empty list send 0.
                val typesParam = typeList?.takeIf { it.isNotEmpty() }?.let { types ->
                    buildString {
                        types.forEachIndexed { index, type ->
                            append(type)
                            // The comma goes after every element but the last, so no trailing
                            // comma is sent.
                            if (index < types.size - 1) append(",")
                        }
                    }
                } ?: "0"
                // parameter on the request builder adds type to the URL even though the call sits
                // inside the url block.
                requestBuilder.parameter("type", typesParam)
            }
            requestBuilder.method = HttpMethod.Get
            val httpResponse = HttpStatement(requestBuilder, httpClient).execute()
            // Type info for deserializing the body as ApiResponse<List<NotificationEntity>>
            // The full parameterized type must be passed because the list element type is erased
            // at runtime. Passing only ApiResponse::class would lose the element type.
            val responseType = typeOf<ApiResponse<List<NotificationEntity>>>()
            // typeInfoImpl combines the Java type, the ApiResponse class and the full KType into
            // the TypeInfo the body call expects.
            val typeInfo = typeInfoImpl(responseType.javaType, ApiResponse::class, responseType)
            val response = httpResponse.call.body(typeInfo) as ApiResponse<List<NotificationEntity>>
            // On success, sdkConfig.userSettings.setTokenInvalid(false) runs before the data is returned.
            if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                return response.data
            } else if (response.errno == 1312) {
                return 1312 as? List<NotificationEntity>
            } else {
                // Napier.e takes message, throwable and tag in that order here; null means no
                // throwable is attached.
                Napier.e("Invalid response errno ${response.errno}", null, "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", null, "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        } catch (e: Exception) {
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
                    Napier.e("ClientRequestException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", null, "ResponseHandler")
                    throw e
                }
            }

        }
    }

    /**
     * Fetches the notification status entries from the ApiPath.NOTIFICATION_STATUS path with no
     * parameters.
     */
    suspend fun getNotificationStatus(): List<NotificationStatusEntity>? {
        try {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.url { urlBuilder: URLBuilder ->
                urlBuilder.takeFrom(sdkConfig.apiHost + ApiPath.NOTIFICATION_STATUS)
            }
            requestBuilder.method = HttpMethod.Get
            val httpResponse = HttpStatement(requestBuilder, httpClient).execute()
            // Type info for deserializing the body as ApiResponse<List<NotificationStatusEntity>>
            val responseType = typeOf<ApiResponse<List<NotificationStatusEntity>>>()
            val typeInfo = typeInfoImpl(responseType.javaType, ApiResponse::class, responseType)
            val response = httpResponse.call.body(typeInfo) as ApiResponse<List<NotificationStatusEntity>>
            // sdkConfig.userSettings.setTokenInvalid(false) runs only on errno 200, never on the error paths.
            if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                return response.data
            } else if (response.errno == 1312) {
                return 1312 as? List<NotificationStatusEntity>
            } else {
                Napier.e("Invalid response errno ${response.errno}", null, "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", null, "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        } catch (e: Exception) {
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
                    Napier.e("ClientRequestException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", null, "ResponseHandler")
                    throw e
                }
            }

        }
    }

    suspend fun getOrderEntityList(lastUpdateTime: Long): ArrayList<OrderEntity>? {
        try {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.url { urlBuilder: URLBuilder ->
                urlBuilder.takeFrom(sdkConfig.apiHost + "/v1/user/order/list")
                // lastUpdateTime is sent as text, and the reply lists orders as an ArrayList.
                requestBuilder.parameter("lastUpdateTime", lastUpdateTime.toString())
            }
            requestBuilder.method = HttpMethod.Get
            val httpResponse = HttpStatement(requestBuilder, httpClient).execute()
            // Type info for deserializing the body as ApiResponse<ArrayList<OrderEntity>>
            // The container class here must match the ArrayList cast below, or the decoded value's
            // type will not line up with it.
            val responseType = typeOf<ApiResponse<ArrayList<OrderEntity>>>()
            val typeInfo = typeInfoImpl(responseType.javaType, ApiResponse::class, responseType)
            val response = httpResponse.call.body(typeInfo) as ApiResponse<ArrayList<OrderEntity>>

            if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                return response.data
            } else if (response.errno == 1312) {
                return 1312 as? ArrayList<OrderEntity>
            } else {
                Napier.e("Invalid response errno ${response.errno}", null, "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", null, "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        } catch (e: Exception) {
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
                    Napier.e("ClientRequestException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", null, "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", null, "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /*
     * 调用的网络请求
     */
    suspend fun getPayAmountEntity(productIdList:List<Long>,
                                   couponIds:List<Long>,
                                   activityIds:List<Long>,
                                   trialCalType:Int,
                                   ignoreRepeatPurchased:Boolean): PaymentAmountEntity? {
        // The request body is a JSON PaymentAmountRequest built from all five arguments.
        try {
            // Local copies of the config and client; they refer to the same objects as the
            // properties.
            val config = sdkConfig
            val client = httpClient
            val request =
                client.post("${config.apiHost}/v1/user/payment/amount") {
                    // Calling setBody before contentType works because both only fill the builder;
                    // the body is serialized when the request is sent, with the content type
                    // already present.
                    setBody(
                        PaymentAmountRequest(
                            productIds = productIdList,
                            couponIds = couponIds,
                            activityIds = activityIds,
                            trialCalType = trialCalType,
                            ignoreRepeatPurchased = ignoreRepeatPurchased
                        )
                    )
                    contentType(ContentType.Application.Json)
                }

            val response = request.body<ApiResponse<PaymentAmountEntity>>()

            when (response.errno) {
                200 -> {
                    config.userSettings.setTokenInvalid(false)
                    return response.data
                }
                // 1312 returns null for this entity type.
                1312 -> return 1312 as? PaymentAmountEntity
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        config.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    suspend fun getPayAmountEntityWithOrderId(orderId:Long): PaymentAmountEntity? {
        try {
            val config = sdkConfig
            val client = httpClient
            val request =
                client.get("${config.apiHost}${ApiPath.getUnpaidInfo(orderId)}")

            val response = request.body<ApiResponse<PaymentAmountEntity>>()

            when (response.errno) {
                200 -> {
                    config.userSettings.setTokenInvalid(false)
                    return response.data
                }
                1312 -> return 1312 as? PaymentAmountEntity
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        config.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    @Throws(ApiException::class)
    suspend fun getPaymentStatus(orderId:String)
    : OrderPaymentStatusEntity?{
        try {
            val config = sdkConfig
            val client = httpClient
            val request =
                client.get("${config.apiHost}/v1/user/order/paymentStatus") {
                    parameter("orderId", orderId)
                }

            val response = request.body<ApiResponse<OrderPaymentStatusEntity>>()

            when (response.errno) {
                200 -> {
                    config.userSettings.setTokenInvalid(false)
                    return response.data
                }
                1312 -> return 1312 as? OrderPaymentStatusEntity
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        config.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    @Throws(SDKException::class, ClientRequestException::class, ServerResponseException::class, ApiException::class)
    suspend fun getProductWebUrl(productId: Long): String? {
        try {
            // httpClient.request with the method set in the block is the same GET as
            // httpClient.get.
            val httpResponse = httpClient.request {
                method = HttpMethod.Get
                url("${sdkConfig.apiHost}/v1/store/product/web")
                parameter("productId", productId)
            }
            // call.body() decodes with the type of the declared variable, ApiResponse<String?>.
            val apiResponse: ApiResponse<String?> = httpResponse.call.body()
            when (apiResponse.errno) {
                200 ->{
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 ->{
                    return 1312 as? String?
                }
                else ->{
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401){
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    @Throws(SDKException::class, ClientRequestException::class, ServerResponseException::class, ApiException::class)
    suspend fun getPurchasedList(lastSyncKey: Long): List<SyncPurchasedResponse>? {
        try {
            val httpResponse = httpClient.request {
                method = HttpMethod.Get
                url("${sdkConfig.apiHost}/v1/user/purchasedList")
                // lastSyncKey is sent as a query parameter.
                parameter("lastSyncKey", lastSyncKey)
            }
            val apiResponse: ApiResponse<List<SyncPurchasedResponse>?> = httpResponse.call.body()
            when (apiResponse.errno) {
                200 ->{
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 ->{
                    // The suppression only silences the compiler's warning on the generic cast;
                    // the cast still gives null for 1312.
                    @Suppress("UNCHECKED_CAST")
                    return 1312 as? List<SyncPurchasedResponse>?
                }
                else ->{
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401){
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)            }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    @Throws(SDKException::class, ClientRequestException::class, ServerResponseException::class, ApiException::class)
    suspend fun getRecommendProductListByAPI(api: String?, paramsMap: HashMap<String, String>?): SuggestProductList? {
        try {
            val httpResponse = httpClient.request {
                method = HttpMethod.Get
                // api is appended to apiHost as plain text.
                url("${sdkConfig.apiHost}$api")

                // 动态添加查询参数
                paramsMap?.forEach { (key, value) ->
                    parameter(key, value)
                }
            }
            // Decoded as ApiResponse<SuggestProductList?>; 1312 gives null for this type.
            val apiResponse: ApiResponse<SuggestProductList?> = httpResponse.call.body()
            when (apiResponse.errno) {
                200 ->{
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 ->{
                    return 1312 as? SuggestProductList?
                }
                else ->{
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401){
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    /*
     * Each call builds its URL from sdkConfig.apiHost plus a path, decodes an ApiResponse envelope, and
     * succeeds only when errno is 200. Every failure is logged and rethrown.
     */
    // 读取书籍资源列表
    suspend fun getResourceFileEntityList(resourceId: String?): List<FileEntity>? {
        return try {

            val httpResponse : HttpResponse = httpClient.get {
                // A null resourceId is passed to ApiPath.resourceFileList as an empty string.
                url(sdkConfig.apiHost + ApiPath.resourceFileList(resourceId ?: ""))
            }

            val response : ApiResponse<List<FileEntity>?> = httpResponse.body()

            if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            } else if (response.errno == 1312) {
                // 1312 直接转换为返回类型
                1312 as? List<FileEntity>?
            } else {
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }catch (e: Exception) {
            e.printStackTrace()
            when(e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun getSearchBookList(page: Int, pageSize: Int, text: String?) : ProductPageListEntity? {
        return try {

            val httpResponse : HttpResponse = httpClient.get {
                url(sdkConfig.apiHost + "/v1/store/product/es_search")
                parameter("page", page.toString())
                parameter("pageSize", pageSize.toString())
                // A null text adds no text parameter, since Ktor skips null values; page and
                // pageSize are always sent.
                parameter("text", text)
            }

            val response : ApiResponse<ProductPageListEntity?> = httpResponse.body()

            if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            } else if (response.errno == 1312) {
                // 1312 直接转换为返回类型
                1312 as? ProductPageListEntity?
            } else {
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        }catch (e: Exception) {
            e.printStackTrace()
            when(e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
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
                url(sdkConfig.apiHost + ApiPath.SHOPPING_CART_LIST)
                parameter("lastUpdateTime", lastUpdateTime)
                // language may be null, in which case no language parameter is sent.
                parameter("language", language)
            }

            val response : ApiResponse<List<CartPublisherEntity>?> = httpResponse.body()

            if (response.errno == 200) {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            } else if (response.errno == 1312) {
                // 1312 直接转换为返回类型
                1312 as? List<CartPublisherEntity>?
            } else {
                Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                if (response.errno == 401) {
                    Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(response.errno, response.msg, response.errDetail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when(e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     * Log tag for the three-argument handleResponse and logAndThrow; it holds the same text as the
     * literal tags used elsewhere in this class.
     */
    private val logTag = "ResponseHandler"

    /**
     * Request, decode and errno handling all sit in the try; any failure goes to logAndThrow,
     * whose Nothing type lets the catch branch stand as the try's value.
     */
    suspend fun getSuggestKeywords(): MutableList<String>? {
        return try {
            val response = httpClient.get {
                url {
                    takeFrom(sdkConfig.apiHost + "/v1/store/suggest/keywords")
                }
            }.body<ApiResponse<MutableList<String>>>()
            // Picks the overload that takes sdkConfig explicitly; the argument is this instance's
            // own sdkConfig, and 1312 gives null for a MutableList.
            return handleResponse(sdkConfig, response)
        } catch (e: Exception) {
            // Never returns; logAndThrow logs by type and rethrows e itself.
            logAndThrow(e)
        }
    }

    suspend fun getSuggestProductList(typeKey: String, lastPublishId: Long): SuggestProductList? {
        return try {
            val response = httpClient.get {
                url {
                    takeFrom(sdkConfig.apiHost + ApiPath.suggestProductList(typeKey))
                    // Takes the same sdkConfig.market.value that getSystemParam sends as "language".
                    this@get.parameter("market", sdkConfig.market.value)
                    // lastPublishId is turned into text; this@get reaches the request builder from
                    // inside the url block.
                    this@get.parameter("lastPublishId", lastPublishId.toString())
                }
            }.body<ApiResponse<SuggestProductList>>()
            return handleResponse(sdkConfig, response)
        } catch (e: Exception) {
            logAndThrow(e)
        }
    }

    /**
     * Sends the market value as language and paramsName as name; the reply is a list of system
     * parameters.
     */
    suspend fun getSystemParam(paramsName: String): List<SystemParamEntity>? {
        return try {
            val response = httpClient.get {
                url {
                    takeFrom(sdkConfig.apiHost + "/v1/app/system/param")
                    this@get.parameter("language", sdkConfig.market.value)
                    this@get.parameter("name", paramsName)
                }
            }.body<ApiResponse<List<SystemParamEntity>>>()
            return handleResponse(sdkConfig, response)
        } catch (e: Exception) {
            logAndThrow(e)
        }
    }

    /**
     * The same errno mapping as the one-argument overload, but it logs with logTag and throws
     * ApiException itself instead of calling handleErrorResponse. The sdkConfig parameter shadows
     * the property.
     */
    private inline fun <reified T> handleResponse(
        sdkConfig: SdkConfig,
        response: ApiResponse<T>,
    ): T? {
        return when (response.errno) {
            200 -> {
                sdkConfig.userSettings.setTokenInvalid(false)
                response.data
            }

            // errno 1312 itself is handed back as the result when T can hold it, otherwise null
            1312 -> 1312 as? T
            else -> {
                Napier.e(
                    tag = logTag,
                    message = "Invalid response errno ${response.errno}"
                )
                if (response.errno == 401) {
                    Napier.e(
                        tag = logTag,
                        message = "Invalid token, mark token as invalid"
                    )
                    sdkConfig.userSettings.setTokenInvalid(true)
                }
                throw ApiException(
                    errno = response.errno,
                    msg = response.msg,
                    errDetail = response.errDetail
                )
            }
        }
    }

    /**
     * Takes a Throwable but is only given Exceptions here; every branch logs with logTag and
     * rethrows e, so the Nothing return type always holds.
     */
    private fun logAndThrow(e: Throwable): Nothing {
        e.printStackTrace()
        when (e) {
            is ApiException -> {
                Napier.e(
                    tag = logTag,
                    message = "ApiException: ${e.message}"
                )
                throw e
            }

            is SDKException -> {
                Napier.e(
                    tag = logTag,
                    message = "SDKException: ${e.message}"
                )
                throw e
            }

            is ClientRequestException -> {
                Napier.e(
                    tag = logTag,
                    message = "ClientRequestException: ${e.message}"
                )
                throw e
            }

            is ServerResponseException -> {
                Napier.e(
                    tag = logTag,
                    message = "ServerResponseException: ${e.message}"
                )
                throw e
            }

            else -> {
                Napier.e(
                    tag = logTag,
                    message = "Other Exception: ${e.message}"
                )
                throw e
            }
        }
    }

    /**
     * ### 拉取  新的 tokenNonce
     */
    suspend fun getTokenNonce(): String {
        // The local val shadows the property and holds the same object.
        val sdkConfig = sdkConfig
        try {
            val httpClient = httpClient
            val response = httpClient.get {
                // Fetches a new nonce from the getBibleEndpoint() base, not from apiHost.
                url { takeFrom("${sdkConfig.getBibleEndpoint()}/v2/tokenNonce") }
            }
            val apiResponse: ApiResponse<String> = response.body()
            var tokenNonce = when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    // On 200 the nonce must be present: a null data makes !! throw
                    // NullPointerException, which the catch logs as Other Exception and rethrows.
                    apiResponse.data!!
                }

                1312 -> {
                    1312 as String
                }

                else -> {
                    //错误处理
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    //token非法时

                    if (apiResponse.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }

            return tokenNonce
        } catch (e: Exception) {
            // This catch logs through Kermit's Logger, not Napier, so these lines go to Kermit's
            // configured writers with the same tag text.
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     *
     * 获取更新过的资源列表
     * @param lastSyncKey  上次拉取新数据时候lastSyncKey
     */
    suspend fun getUpdatedResourceList(lastSyncKey: Long): List<SyncResourceDetailResponse> {
        // lastSyncKey goes in the query of a fixed path; the non-null list return type means a 200
        // has to carry data.
        val sdkConfig = sdkConfig
        try {
            val httpClient = httpClient
            val response = httpClient.get {
                url {
                    takeFrom("${sdkConfig.apiHost}/v1/user/updatedResourceList")
                    parameter("lastSyncKey", lastSyncKey)
                }
            }
            val apiResponse: ApiResponse<List<SyncResourceDetailResponse>> =
                response.body()
            var tokenNonce = when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    // !! makes a 200 with null data fail with NullPointerException instead of
                    // returning null.
                    apiResponse.data!!
                }

                1312 -> {
                    1312 as List<SyncResourceDetailResponse>
                }

                else -> {
                    //错误处理
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    //token非法时

                    if (apiResponse.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }

            return tokenNonce
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }


    /**
     * Returns the account status as an Int; the non-null return type means a 200 has to carry
     * data.
     */
    suspend fun getUserAccountStatus(): Int{
        val sdkConfig = sdkConfig
        try {
            val httpClient = httpClient
            val response = httpClient.get {
                url {
                    takeFrom("${sdkConfig.apiHost}/v1/user/account/status")
                }
            }
            val apiResponse: ApiResponse<Int> =
                response.body()
            var tokenNonce = when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    // A null data throws NullPointerException here, which the catch logs as Other
                    // Exception.
                    apiResponse.data!!
                }

                1312 -> {
                    // 1312 is returned as the number itself, since the result type is Int.
                    1312
                }

                else -> {
                    //错误处理
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    //token非法时

                    if (apiResponse.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }

            return tokenNonce
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    // Suspend calls for the user's coupon, device list and account info; failures
    // are logged and rethrown.
    suspend fun getUserCoupon(
        couponId: Long
    ): String? {
        return try {
            val apiResponse: ApiResponse<String> =
                httpClient.post(sdkConfig.apiHost + ApiPath.GET_COUPON) {
                    contentType(ContentType.Application.Json)
                    setBody(
                        FormDataContent(Parameters.build {
                            // The Long id is written as decimal text, for example 42 becomes 42.
                            append("couponId", couponId.toString())
                        })
                    )
                }
                    .body()
            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    apiResponse.data
                }
                // 1312 is handed back as the result itself instead of being treated as an error
                1312 -> 1312 as? String?
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // A 401 sets sdkConfig.userSettings.setTokenInvalid(true) before the throw, so that flag is set even
                    // though the call fails.
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            when (ex) {
                is ApiException -> {
                    Napier.e("ApiException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is SDKException -> {
                    Napier.e("SDKException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                else -> {
                    Napier.e("Other Exception: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
            }
        }
    }

    /**
     * Same errno and exception handling as getUserCoupon, but read with GET from the sdkConfig.getBibleEndpoint()
     * base instead of sdkConfig.apiHost.
     */
    suspend fun getUserDeviceList(): List<UserDeviceEntity>? {
        // A GET on the getBibleEndpoint() base with no parameters.
        return try {
            val apiResponse: ApiResponse<List<UserDeviceEntity>> =
                httpClient.get(sdkConfig.getBibleEndpoint() + "/v2/user/device/list")
                    .body()
            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    apiResponse.data
                }
                // 1312 is handed back as the result itself instead of being treated as an error
                1312 -> 1312 as? List<UserDeviceEntity>?
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            when (ex) {
                is ApiException -> {
                    Napier.e("ApiException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is SDKException -> {
                    Napier.e("SDKException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                else -> {
                    Napier.e("Other Exception: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
            }
        }
    }

    /**
     * Reads the user record from the same getBibleEndpoint() base as getUserDeviceList, decoded
     * into UserInfoEntity.
     */
    suspend fun getUserInfoEntity(): UserInfoEntity? {
        return try {
            val apiResponse: ApiResponse<UserInfoEntity> =
                httpClient.get(sdkConfig.getBibleEndpoint() + "/v2/user/info")
                    .body()
            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    apiResponse.data
                }
                // 1312 is handed back as the result itself instead of being treated as an error
                1312 -> 1312 as? UserInfoEntity?
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            when (ex) {
                is ApiException -> {
                    Napier.e("ApiException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is SDKException -> {
                    Napier.e("SDKException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }

                else -> {
                    Napier.e("Other Exception: ${ex.message}", tag = "ResponseHandler")
                    throw ex
                }
            }
        }
    }

    /**
     * requireLogin runs before the try, so if it throws, the exception leaves without the stack
     * trace and typed log the catch would add.
     */
    suspend fun getWalletBalance(): WalletBalanceEntity? {
        sdkConfig.requireLogin()
        try {

            val response : HttpResponse = httpClient.get {
                // url.takeFrom sets the URL directly on the builder's url property instead of
                // through a url block; the effect is the same.
                url.takeFrom(sdkConfig.apiHost + "/v1/user/wallet/balance")
            }

            val apiResponse: ApiResponse<WalletBalanceEntity?> = response.body()

            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 -> {
                    // The errno itself is cast to the result type
                    return 1312 as? WalletBalanceEntity?
                }
                else -> {
                    Napier.e(message = "Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")

                    // A 401 errno calls sdkConfig.userSettings.setTokenInvalid(true) before the throw. Every other errno
                    // besides 200 and 1312 only logs and throws.
                    if (apiResponse.errno == 401) {
                        Napier.e(message = "Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e(message = "ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e(message = "SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e(message = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e(message = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e(message = "Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     * Reads wallet transactions, sending lastUpdateTime in the query, with the same errno and
     * exception handling as getWalletBalance.
     */
    suspend fun getWalletTransactions(lastUpdateTime: Long): List<WalletTransactionEntity>? {
        // This follows the same order as getWalletBalance: sdkConfig.requireLogin() runs first, then the
        // request.
        sdkConfig.requireLogin()
        try {

            val response : HttpResponse = httpClient.get {
                url.takeFrom(sdkConfig.apiHost + "/v1/user/wallet/transactions")
                parameter("lastUpdateTime", lastUpdateTime)
            }

            val apiResponse: ApiResponse<List<WalletTransactionEntity>?> = response.body()

            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 -> {
                    // The errno itself is cast to the result type
                    return 1312 as? List<WalletTransactionEntity>?
                }
                else -> {
                    Napier.e(message = "Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")

                    if (apiResponse.errno == 401) {
                        Napier.e(message = "Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e(message = "ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e(message = "SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e(message = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e(message = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e(message = "Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     * Reads widget containers for the current market, sending sdkConfig.market.value as language
     * and lastSyncKey under the name syncKey.
     */
    suspend fun getWidgetContainerList_V2(lastSyncKey:Long): List<WidgetContainerCombineEntity>? {
        // Unlike the two wallet calls, this one does not call sdkConfig.requireLogin() before the request.
        try {
            val response : HttpResponse = httpClient.get {
                url.takeFrom(sdkConfig.apiHost + "/v2/app/widget/containers")
                parameter("language", sdkConfig.market.value)
                parameter("syncKey", lastSyncKey)
            }

            val apiResponse: ApiResponse<List<WidgetContainerCombineEntity>?> = response.body()

            when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 -> {
                    // The errno itself is cast to the result type
                    return 1312 as? List<WidgetContainerCombineEntity>?
                }
                else -> {
                    Napier.e(message = "Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")

                    if (apiResponse.errno == 401) {
                        Napier.e(message = "Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }

                    throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e(message = "ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e(message = "SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e(message = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e(message = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e(message = "Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    // Suspend calls for widget data and the PayPal client token, each with the same response and error handling.
    /**
     * 获取完整的 Widget 详情列表
     * @param maxSyncKey Long
     * @return List<NewWidgetDetailEntity>?
     */
    suspend fun getWidgetDetailList_V2(maxSyncKey: Long): List<NewWidgetDetailEntity>? {
        // The whole try is the return value; the return in front of the when hands back the same
        // result.
        return try {
            val url: String = sdkConfig.apiHost + "/v2/app/widget/details"
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(url)
                // Both parameters are added through the outer builder; maxSyncKey is sent under
                // the name syncKey.
                builder.parameter("language", sdkConfig.market.value)
                builder.parameter("syncKey", maxSyncKey)
            }
            builder.method = HttpMethod.Get
            val httpResponse: HttpResponse = HttpStatement(builder, httpClient).execute()
            val type = typeOf<ApiResponse<List<NewWidgetDetailEntity>>>()
            // Decoded with the full generic type so each element becomes a NewWidgetDetailEntity.
            val body = httpResponse.call.body(typeInfoImpl(type.javaType, ApiResponse::class, type)) as ApiResponse<List<NewWidgetDetailEntity>>
            return when (body.errno) {
                200 -> {
                    // sdkConfig.userSettings.setTokenInvalid(false) runs on every 200 reply, before the data is returned.
                    sdkConfig.userSettings.setTokenInvalid(false)
                    body.data
                }
                1312 -> {
                    1312 as? List<NewWidgetDetailEntity>
                }
                else -> {
                    Napier.e("Invalid response errno ${body.errno}", tag = "ResponseHandler")
                    // The 401 branch also calls sdkConfig.userSettings.setTokenInvalid(true) before throwing, so that
                    // call happens even though the caller only sees the exception.
                    if (body.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(body.errno, body.msg, body.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    /**
     * 获取 widget 版本 列表。
     * @param maxSyncKey Long
     * @return List<WidgetVersionEntity>?
     */
    suspend fun getWidgetVersionList(maxSyncKey: Long): List<WidgetVersionEntity>? {
        // Unlike getWidgetDetailList_V2, only syncKey is sent, with no language.
        return try {
            val url: String = sdkConfig.apiHost + "/v2/app/widget/versions"
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(url)
                builder.parameter("syncKey", maxSyncKey)
            }
            builder.method = HttpMethod.Get
            val httpResponse: HttpResponse = HttpStatement(builder, httpClient).execute()
            val type = typeOf<ApiResponse<List<WidgetVersionEntity>>>()
            val body = httpResponse.call.body(typeInfoImpl(type.javaType, ApiResponse::class, type)) as ApiResponse<List<WidgetVersionEntity>>

            // There is no return on the when: it is the last expression of the try, so its value
            // becomes the method's result.
            when (body.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    body.data
                }
                1312 -> {
                    1312 as? List<WidgetVersionEntity>
                }
                else -> {
                    Napier.e("Invalid response errno ${body.errno}", tag = "ResponseHandler")
                    if (body.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(body.errno, body.msg, body.errDetail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    /**
     * Fetches a client token string from the payment client_token path; the request carries no
     * parameters.
     */
    suspend fun initPayPalToken(): String? {
        try {
            val url = sdkConfig.apiHost + "/v1/payment/braintree/client_token"
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(url)
            }
            builder.method = HttpMethod.Get
            val response: HttpResponse = HttpStatement(builder, httpClient).execute()
            val type = typeOf<ApiResponse<String?>>()
            val responseObject = response.call.body(typeInfoImpl(type.javaType, ApiResponse::class, type)) as ApiResponse<String?>

            return when (responseObject.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    responseObject.data
                }
                1312 -> {
                    // 1312 gives null through the cast to String.
                    1312 as? String?
                }
                else -> {
                    Napier.e("Invalid response errno ${responseObject.errno}", tag = "ResponseHandler")
                    if (responseObject.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        responseObject.errno,
                        responseObject.msg,
                        responseObject.errDetail
                    )
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                is SDKException -> Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                is ClientRequestException -> Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                is ServerResponseException -> Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                else -> Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
            }
            throw e
        }
    }

    /**
     * A POST with no body to ApiPath.MAKE_NOTIFICATION_READ.
     */
    suspend fun makeNotificationRead(): String {
        try {
            val response =
                httpClient.post {
                    url {
                        takeFrom(sdkConfig.apiHost + ApiPath.MAKE_NOTIFICATION_READ)
                    }
                }
            val apiResponse: ApiResponse<String> = response.body()

            return when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    // A 200 must carry data here; a null makes !! throw, and the catch logs it as
                    // Other Exception.
                    apiResponse.data!!
                }
                1312 -> {
                    // errno 1312 is handed back as the result value instead of raising an ApiException
                    1312 as String
                }
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun postDeviceToken(deviceToken: String, granted: Int): String {
        try {
            // Both fields are form-encoded strings; granted is sent as its decimal text.
            val formData = Parameters.build {
                append("deviceToken", deviceToken)
                append("granted", granted.toString())
            }
            val response = httpClient.post {
                url {
                    // Device tokens go to the getBibleEndpoint() base.
                    takeFrom(sdkConfig.getBibleEndpoint() + "/v2/user/uploaddevicetoken")
                }
                contentType(ContentType.Application.FormUrlEncoded)
                setBody(FormDataContent(formData = formData))
            }
            val apiResponse: ApiResponse<String> = response.body()

            return when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    apiResponse.data!!
                }
                1312 -> {
                    // errno 1312 is handed back as the result value instead of raising an ApiException
                    1312 as String
                }
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     * The form body carries productId alone.
     */
    @Throws(ApiException::class)
    suspend fun postShoppingCartAdd(productId: Long, language: String): String {
        try {
            val response = httpClient.post {
                url {
                    takeFrom(sdkConfig.apiHost + ApiPath.SHOPPING_CART_ADD)
                }
                contentType(ContentType.Application.FormUrlEncoded)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("productId", productId.toString())
                        }
                    )
                )
            }
            val apiResponse: ApiResponse<String> = response.body()

            return when (apiResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    apiResponse.data!!
                }
                1312 -> {
                    // errno 1312 is handed back as the result value instead of raising an ApiException
                    1312 as String
                }
                else -> {
                    Napier.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     * The suppression only quiets cast warnings.
     */
    @Suppress("Unchecked_Cast")
    suspend fun postShoppingCartRemover(productId: Long, language: String): String? {
        try {
            val response: ApiResponse<String> = httpClient.post {
                url {
                    takeFrom(sdkConfig.apiHost + ApiPath.SHOPPING_CART_REMOVE)
                    // contentType and setBody here resolve to the request builder even though they
                    // sit inside the url block, so they set the request's content type and body.
                    contentType(ContentType.Application.Json)
                    // The product id is sent as a form body
                    setBody(FormDataContent(Parameters.build {
                        append("productId", productId.toString())
                    }))
                }
            }.body()

            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                // errno 1312 is cast to the result type instead of raising an error
                1312 -> 1312 as? String
                else -> {
                    Logger.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (thrown: Exception) {
            thrown.printStackTrace()
            when (thrown) {
                is ApiException -> {
                    // Log the API exception and rethrow
                    Logger.e("ApiException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is SDKException -> {
                    // Log the SDK exception and rethrow
                    Logger.e("SDKException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is ClientRequestException -> {
                    // Log the client request exception and rethrow
                    Logger.e("ClientRequestException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is ServerResponseException -> {
                    // Log the server response exception and rethrow
                    Logger.e("ServerResponseException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                else -> {
                    // Log any other type of exception and rethrow
                    Logger.e("Other Exception: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
            }
        }
    }

    @Suppress("Unchecked_Cast")
    suspend fun postYuansferPrepay(orderId: String?, payMethod: String?): AlipayResultInfo? {
        try {
            val response: ApiResponse<AlipayResultInfo> = httpClient.post {
                url {
                    takeFrom(sdkConfig.apiHost + "/v1/payment/yuansfer/prepay")
                }
                contentType(ContentType.Application.Json)
                // orderId and payMethod go in a JSON CreatePrepayOrder, and either may be null.
                setBody(CreatePrepayOrder(orderId = orderId, payMethod = payMethod))
            }.body()

            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                // errno 1312 is cast to the result type instead of raising an error
                1312 -> 1312 as? AlipayResultInfo
                else -> {
                    Logger.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (thrown: Exception) {
            thrown.printStackTrace()
            when (thrown) {
                is ApiException -> {
                    // Log the API exception and rethrow
                    Logger.e("ApiException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is SDKException -> {
                    // Log the SDK exception and rethrow
                    Logger.e("SDKException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is ClientRequestException -> {
                    // Log the client request exception and rethrow
                    Logger.e("ClientRequestException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                is ServerResponseException -> {
                    // Log the server response exception and rethrow
                    Logger.e("ServerResponseException: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
                else -> {
                    // Log any other type of exception and rethrow
                    Logger.e("Other Exception: ${thrown.message}", tag = "ResponseHandler")
                    throw thrown
                }
            }
        }
    }

    // 保存反馈
    suspend fun saveFeedback(entity: FeedbackSaveEntity?): String? {
        // The feedback entity itself is the JSON body, set from inside the url block on the outer
        // request builder.
        try {
            val response = httpClient.post {
                url {
                    takeFrom(sdkConfig.apiHost + "/v1/user/feedback/save")
                    contentType(ContentType.Application.Json)
                    setBody(entity)
                }
            }.body<ApiResponse<String>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }

                // errno 1312 is cast to the result type
                1312 -> 1312 as? String

                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()

            when (exception) {
                is ApiException -> {
                    Napier.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is SDKException -> {
                    Napier.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                else -> {
                    Napier.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    // 同步书籍信息
    suspend fun syncBookDataWithType(
        type: UserDataType,
        syncKey: Long,
        limit: Int
    ): ArrayList<SyncDataEntity>? {
        // Downloads user data of one type, with lastSyncKey, the type's value and limit all in the
        // query.
        try {
            val response = httpClient.get {
                url {
                    takeFrom(sdkConfig.apiHost + "/v1/sync/download")
                    parameter("lastSyncKey", syncKey)
                    // dataType is UserDataType.value, which tells the server which kind of data to
                    // return.
                    parameter("dataType", type.value)
                    parameter("limit", limit)
                }
            }.body<ApiResponse<java.util.ArrayList<SyncDataEntity>>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }

                // errno 1312 is cast to the result type
                1312 -> 1312 as? ArrayList<SyncDataEntity>

                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()

            when (exception) {
                is ApiException -> {
                    Napier.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is SDKException -> {
                    Napier.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                else -> {
                    Napier.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    // 同步阅读进度
    suspend fun syncReadProgressData(lastSyncKey: Long): ArrayList<SyncProgressEntity>? {
        try {
            val response = httpClient.get {
                url {
                    // Progress sync uses the v2 path, with lastSyncKey as the only parameter.
                    takeFrom(sdkConfig.apiHost + "/v2/sync/progress/list")
                    parameter("lastSyncKey", lastSyncKey)
                }
            }.body<ApiResponse<java.util.ArrayList<SyncProgressEntity>>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }

                // errno 1312 is cast to the result type
                1312 -> 1312 as? ArrayList<SyncProgressEntity>

                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(response.errno, response.msg, response.errDetail)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()

            when (exception) {
                is ApiException -> {
                    Napier.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is SDKException -> {
                    Napier.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }

                else -> {
                    Napier.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    suspend fun syncShelfList(bookLastSyncKey:Long,archiveLastSyncKey:Long): ShelfSyncResponse?{
        try {
            val response = httpClient.get{
                url("${sdkConfig.apiHost}/v1/sync/shelf/list")
                // Both sync keys are sent as strings under the names itemSyncKey and
                // archiveSyncKey.
                parameter("itemSyncKey","$bookLastSyncKey")
                parameter("archiveSyncKey","$archiveLastSyncKey")
            }
            val apiResponse : ApiResponse<ShelfSyncResponse> = response.body()
            when (apiResponse.errno) {
                // HttpStatusCode.OK.value is 200, so this is the same errno test as elsewhere,
                // written with Ktor's constant.
                HttpStatusCode.OK.value -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 -> {
                    return 1312 as? ShelfSyncResponse?
                }
                else -> {
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    // Unauthorized.value is 401, so this matches the literal 401 check used in the
                    // other methods.
                    if (apiResponse.errno == HttpStatusCode.Unauthorized.value) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        }
        catch(exception:Exception){
            exception.printStackTrace()
            when (exception) {
                is ApiException -> {
                    Logger.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is SDKException -> {
                    Logger.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                else -> {
                    Logger.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    /**
     * Posts batchDataJson as the batchData form field to ApiPath.UPDATE_ARCHIVE_DATA; the result
     * type is EmptyResponse.
     */
    suspend fun updateArchive(batchDataJson:String): EmptyResponse?{
        try {
            val response = httpClient.post{
                url("${sdkConfig.apiHost}${ApiPath.UPDATE_ARCHIVE_DATA}")
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("batchData", batchDataJson)
                        }
                    )
                )
                contentType(ContentType.Application.Json)
            }
            val apiResponse : ApiResponse<EmptyResponse> = response.body()
            when (apiResponse.errno) {
                HttpStatusCode.OK.value -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 -> {
                    return 1312 as? EmptyResponse?
                }
                else -> {
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == HttpStatusCode.Unauthorized.value) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        }
        catch(exception:Exception){
            exception.printStackTrace()
            when (exception) {
                is ApiException -> {
                    Logger.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is SDKException -> {
                    Logger.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                else -> {
                    Logger.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun updateInAppPurchaseOrder(order:UserInAppPurchaseOrder):InAppPurchaseOrderUpdateResult?{
        // requireLogin runs before the parameters are built and outside the try.
        sdkConfig.requireLogin()
        val parameter =  Parameters.build {
            // Six fields are signed and sent: appleTransactionId goes out under the name
            // iosTransactionId and productPrice under amount, so the server sees those names.
            append("receipt", order.receipt)
            append("inAppTransactionId", order.inAppTransactionId)
            append("iosTransactionId", order.appleTransactionId)
            append("inAppProductId", order.inAppProductId)
            append("amount", order.productPrice)
            // status is sent as its value field.
            append("status", order.status.value)
        }
        try{
            val response = httpClient.post{
                url("${sdkConfig.apiHost}/v1/user/inAppPurchase/update")
                setBody(
                    FormDataContent(
                        parameter
                    )
                )
                contentType(ContentType.Application.Json)
                // The header signs the same Parameters object that forms the body, computed while
                // the request is built.
                header("X-WS-Sign",getRequestParametersSign(parameter))
            }
            val apiResponse : ApiResponse<InAppPurchaseOrderUpdateResult> = response.body()
            when (apiResponse.errno) {
                HttpStatusCode.OK.value -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    return apiResponse.data
                }
                1312 -> {
                    return 1312 as? InAppPurchaseOrderUpdateResult?
                }
                else -> {
                    Logger.e("Invalid response errno ${apiResponse.errno}", tag = "ResponseHandler")
                    if (apiResponse.errno == HttpStatusCode.Unauthorized.value) {
                        Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        errno = apiResponse.errno,
                        msg = apiResponse.msg,
                        errDetail = apiResponse.errDetail
                    )
                }
            }
        }
        catch(exception:Exception){
            exception.printStackTrace()
            when (exception) {
                is ApiException -> {
                    Logger.e("ApiException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is SDKException -> {
                    Logger.e("SDKException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
                else -> {
                    Logger.e("Other Exception: ${exception.message}", tag = "ResponseHandler")
                    throw exception
                }
            }
        }

    }

    // Suspend calls to the TalneNia server. Each one reads an ApiResponse and
    // handles its errno and any exception the same way.
    @Throws(ApiException::class)
    suspend fun updateInAppPurchaseReceipt(receipt: String, transactionId: String): String? {
        // requireLogin runs before the form is built and outside the try.
        sdkConfig.requireLogin()
        val formParameters = Parameters.build {
            append("receipt", receipt)
            append("transactionId", transactionId)
        }
        try {
            val response = httpClient.post {
                url {
                    takeFrom("${sdkConfig.apiHost}/v1/user/inAppPurchase/receipt")
                }
                // No contentType call here; FormDataContent supplies
                // application/x-www-form-urlencoded itself.
                setBody(FormDataContent(formParameters))
            }.body<ApiResponse<String>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                1312 -> {
                    1312 as? String
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        response.errno,
                        response.msg,
                        response.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else {
                Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                throw e
            }
        }
    }

    suspend fun updateShelfBookResource(dataJson: String): List<SyncResourceDetailResponse>? {
        // Logs the full payload at debug level under the WDBokApi tag before sending.
        Napier.d(dataJson, tag = "WDBokApi")
        try {
            val response = httpClient.post {
                // Content type and body are set on the request from inside the url block.
                url {
                    takeFrom("${sdkConfig.apiHost}${ApiPath.UPDATE_RESOURCE}")
                    contentType(ContentType.Application.FormUrlEncoded)
                    setBody(
                        FormDataContent(
                            Parameters.build {
                                append("batchData", dataJson)
                            }
                        )
                    )
                }
            }.body<ApiResponse<List<SyncResourceDetailResponse>>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                1312 -> {
                    1312 as? List<SyncResourceDetailResponse>
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        response.errno,
                        response.msg,
                        response.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else {
                Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                throw e
            }
        }
    }

    /**
     * Uploads a batch of user data as the batchData form field; the reply lists the synced
     * entities.
     */
    suspend fun uploadData(batchData: String): ArrayList<SyncDataEntity>? {
        try {
            val response = httpClient.post {
                url {
                    takeFrom("${sdkConfig.apiHost}/v1/sync/upload")
                }
                contentType(ContentType.Application.FormUrlEncoded)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("batchData", batchData)
                        }
                    )
                )
            }.body<ApiResponse<ArrayList<SyncDataEntity>>>()
            return when (response.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    response.data
                }
                1312 -> {
                    1312 as? ArrayList<SyncDataEntity>
                }
                else -> {
                    Napier.e("Invalid response errno ${response.errno}", tag = "ResponseHandler")
                    if (response.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
                    }
                    throw ApiException(
                        response.errno,
                        response.msg,
                        response.errDetail
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is SDKException) {
                Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ClientRequestException) {
                Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else if (e is ServerResponseException) {
                Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                throw e
            } else {
                Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                throw e
            }
        }
    }

    /**
     *  上传异常日志
     */
    suspend fun uploadExceptionLogger(batchDataJson: String): String? {
        // Posts batchDataJson as the batchData form field to the log report path; data is the
        // String result.
        return try {
            val httpResponse = httpClient.post {
                url(sdkConfig.apiHost + "/v1/log/report")
                contentType(ContentType.Application.Json)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("batchData", batchDataJson)
                        },
                    ),
                )
            }.body<ApiResponse<String>>()
            when (httpResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    httpResponse.data
                }
                1312 -> 1312 as? String
                else -> {
                    Napier.e("Invalid response errno ${httpResponse.errno}", tag = "ResponseHandler")
                    // A 401 sets sdkConfig.userSettings.setTokenInvalid(true) before throwing, so the flag stays set even
                    // though the caller only sees the exception.
                    if (httpResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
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
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    /**
     *  上传阅读进度
     */
    suspend fun uploadProgress(batchData: String): ArrayList<ReportProgressResponseEntity>? {
        // Posts reading progress as the batchData form field to the v2 report path; the reply is a
        // list of report results.
        return try {
            val httpResponse = httpClient.post {
                url(sdkConfig.apiHost + "/v2/sync/progress/report")
                contentType(ContentType.Application.Json)
                setBody(
                    FormDataContent(
                        Parameters.build {
                            append("batchData", batchData)
                        },
                    ),
                )
            }.body<ApiResponse<ArrayList<ReportProgressResponseEntity>>>()
            when (httpResponse.errno) {
                200 -> {
                    sdkConfig.userSettings.setTokenInvalid(false)
                    httpResponse.data
                }
                1312 -> 1312 as? ArrayList<ReportProgressResponseEntity>
                else -> {
                    Napier.e("Invalid response errno ${httpResponse.errno}", tag = "ResponseHandler")
                    if (httpResponse.errno == 401) {
                        Napier.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                        sdkConfig.userSettings.setTokenInvalid(true)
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
            when (e) {
                is ApiException -> {
                    Napier.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is SDKException -> {
                    Napier.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ClientRequestException -> {
                    Napier.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                is ServerResponseException -> {
                    Napier.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }

                else -> {
                    Napier.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }

    }

    /**
     * Sets the user's nickname (same request as TalneNiaAllExceptionsApi.updateNickName).
     */
    @Throws(ApiException::class)
    suspend fun updateNickName(nickname: String): UserInfoEntity? {
        // Goes through the block overload, so the POST's parameters ride in the query string
        // rather than in a body.
        return handleResponse<UserInfoEntity> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom(sdkConfig.getBibleEndpoint() + "/v2/user/update")
                // updateType is fixed to nickname, and the nickname itself follows as its own
                // query parameter.
                builder.parameter("updateType", "nickname")
                builder.parameter("nickname", nickname)
            }
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * Uploads the user's avatar image as the multipart field "avatar" (same request as
     * TalneNiaAllExceptionsApi.uploadAvator).
     */
    @Throws(ApiException::class)
    suspend fun uploadAvator(byteArray: ByteArray): UserInfoEntity? {
        // The image bytes go in a multipart body under the field name avatar, to the
        // getBibleEndpoint() base.
        return handleResponse<UserInfoEntity> {
            val url = sdkConfig.getBibleEndpoint() + "/v2/user/avatar"
            val formData = formData {
                // formData builds the list of parts, and append with a ByteArray adds one binary
                // part.
                append("avatar", byteArray)
            }
            val builder = HttpRequestBuilder()
            builder.method = HttpMethod.Post
            builder.setBody(MultiPartFormDataContent(formData))
            builder.url(url)
            // An empty upload listener: it receives progress callbacks and ignores them.
            builder.onUpload { _, _ -> }
            HttpStatement(builder, httpClient).execute()
        }
    }

    /** Adds the product to the user's favourites (same request as TalneNiaAllExceptionsApi.addFavoriteBook). */
    @Throws(ApiException::class)
    suspend fun addFavoriteBook(productId: Long): String? = postFavorite("/v1/user/favorite/add", productId)

    /** Removes the product from the user's favourites; same form as addFavoriteBook, only the path differs. */
    @Throws(ApiException::class)
    suspend fun removeFavoriteBook(productId: Long): String? = postFavorite("/v1/user/favorite/remove", productId)

    /** Redeems [redeemCode] for the signed-in user (POST /v1/redeem/do, form field redeemCode). */
    @Throws(ApiException::class)
    suspend fun redeemBook(redeemCode: String): redeem.RedeemResult? {
        // requireLogin runs before anything else, so if it throws, nothing is sent.
        sdkConfig.requireLogin()
        // redeemCode is the only form field.
        val params = Parameters.build { append("redeemCode", redeemCode) }
        // Decoded as RedeemResult; 1312 gives null, since T is neither Int nor Long.
        return handleResponse<redeem.RedeemResult> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}/v1/redeem/do")
            }
            builder.setBody(FormDataContent(params))
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }

    /**
     * Shared body of addFavoriteBook and removeFavoriteBook: only the path differs, while the
     * login check and the form are the same.
     */
    private suspend fun postFavorite(path: String, productId: Long): String? {
        // Runs before any request is built, so if it throws, neither favourite call sends
        // anything.
        sdkConfig.requireLogin()
        // productId goes out as its decimal string.
        val params = Parameters.build { append("productId", "$productId") }
        // String result: errno 1312 becomes null in the block overload.
        return handleResponse<String> {
            val builder = HttpRequestBuilder()
            builder.url {
                takeFrom("${sdkConfig.apiHost}$path")
            }
            // FormDataContent carries its own form-urlencoded content type.
            builder.setBody(FormDataContent(params))
            builder.method = HttpMethod.Post
            HttpStatement(builder, httpClient).execute()
        }
    }
}
