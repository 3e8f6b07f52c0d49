/*
 * Sends the app's auth-center and QR-login requests over Ktor and reads download records from the
 * current user's local database; which of these an instance can serve depends on its kind. Every
 * auth request follows one path. It builds the URL from SdkConfig.authServerHost, adds headers
 * through applyHeaders, posts with the client from the provider in c, and passes the HttpResponse
 * to readAuthResponse. readAuthResponse returns an ApiResponse that callers hand to throwIfError.
 * renewToken works one level up: it holds a second SdkRepository in c, picks refresh, migration or
 * the caller's fallback, and turns the result into a Token through tokenOf.
 */
package io.sentry.android.sqlite

import app.entity.AuthAnonymousTokenResponse
import app.entity.AuthLoginResponse
import app.entity.AuthLogoutResponse
import app.entity.AuthProfileInfoResponse
import app.entity.AuthTokenMigrateResponse
import app.entity.AuthTokenRefreshResponse
import app.entity.QrLoginConfirmData
import app.entity.QrLoginScanData
import app.entity.Token
import app.entity.AuthTokenInfoEntity
import com.pelnetec.talnenia.entity.DownloadDataEntity as q1_2
import account.store.UserDbHelper
import app.core3.BookStoreHelper
import app.logging.EventLogger
import app.image.SdkConfig
import api.entity.ApiResponse
import api.entity.ErrorDetail
import h.TextAndRequestHelpers
import app.sync3.RequestHeaderFactory
import app.contact.ErrorMapper
import account.store.UserDbCache
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import app.error.ApiException
import app.network2.AuthAnonymousTokenRequest
import app.network2.AuthDeviceInfo
import app.network2.AuthLogoutRequest
import app.network2.AuthTokenMigrateRequest
import app.network2.AuthTokenRefreshRequest
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.network2.AvailabilityStatus
import java.util.concurrent.CancellationException
import io.ktor.client.request.header
import io.ktor.client.plugins.skipSavingBody
import io.ktor.http.contentType
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

/**
 * The role of each instance depends on the kind stored in kind, which every constructor sets. The
 * fields b, c and d hold different objects for each kind, and each method casts them to the types
 * its kind stores. Calling a method on an instance of another kind fails with ClassCastException
 * or NullPointerException.
 */
class SdkRepository {

    /**
     * Set once by each constructor. The named constructors fix it at 7, 8, 10 or 27, and the three
     * general constructors take it as an argument.
     */
    @JvmField
    val kind: Int

    /**
     * Holds a RequestHeaderFactory for kinds 10 and 27, the session argument for kind 7 and the
     * four-parameter function for kind 8.
     */
    @JvmField
    var d: Any? = null

    /**
     * Holds SdkConfig for kinds 7, 10 and 27, where it supplies the auth host, app id and device
     * id. For kind 8 it holds the one-parameter function.
     */
    @JvmField
    var b: Any? = null

    /**
     * The field that varies most: a () -> HttpClient for kind 27, another SdkRepository for kind
     * 10, a UserDbCache for kind 7 and the two-parameter function for kind 8.
     */
    @JvmField
    var c: Any? = null

    companion object {
        @JvmField
        var e: SdkRepository? = null

        /**
         * Codes 0 and 200 count as success. Any other code throws. Codes listed in ErrorMapper.unauthorizedCodes
         * are reported as 401, and ErrorDetail keeps the code the server sent. For example, if
         * 1234 is in the list, the exception has 401 and the detail holds 1234.
         */
        @JvmStatic
        @Throws(ApiException::class)
        fun throwIfError(response: ApiResponse<*>) {
            val code = response.errno
            val originalCode = response.errno
            // This success test matches readAuthResponse's, so every error envelope that method
            // returns throws here, including a 7002 response that carries typed data.
            if (code != 0 && code != 200) {
                val mappedCode = if (ErrorMapper.unauthorizedCodes.contains(code)) 401 else originalCode
                val message = response.msg
                // The detail's third argument is null, so any errDetail the server sent is not
                // carried into the exception.
                throw ApiException(mappedCode, message, ErrorDetail(originalCode, message, null))
            }
        }

        /** The app's token for [userId] from the auth center's token info; null without token info. */
        private fun tokenOf(info: AuthTokenInfoEntity?, userId: String): Token? {
            // renewToken returns this null directly, so a call that succeeds but has no tokenInfo
            // yields null rather than a Token.
            if (info == null) {
                return null
            }
            // Null access or refresh tokens become empty strings, and both lifetimes become Float,
            // so an expiresIn of 7200 is stored as 7200.0f.
            return Token(
                info.accessToken.orEmpty(), info.expiresIn.toFloat(), info.refreshToken.orEmpty(),
                info.refreshExpiresIn.toFloat(), userId
            )
        }

        /**
         * Needs holder.d to be a RequestHeaderFactory and holder.b an SdkConfig, which only
         * kinds 10 and 27 set. Every key and value in map must be a String, or the cast throws.
         */
        @JvmStatic
        fun applyHeaders(holder: SdkRepository, builder: RequestBuilder, map: Map<*, *>) {
            val attributes = builder.attributes
            // Request attributes stay inside the client pipeline and are not sent to the server as
            // headers.
            attributes.put(AvailabilityStatus.KEY, true)
            // The client will not buffer the response body. readAuthResponse reads it only once,
            // with bodyAsText, and then decodes that one string.
            builder.skipSavingBody()
            val headers = builder.headers
            // Every request method here sets X-WS-SkipSessionHeaders just before calling
            // applyHeaders, so after this line that header is no longer in builder.headers.
            headers.remove("X-WS-SkipSessionHeaders")
            for ((key, value) in map) {
                // append adds and never replaces. A map entry named X-WS-ClientId therefore ends
                // up next to the one added below, and the header has two values.
                headers.append(key as String, value as String)
            }
            // These two are appended after the caller's map, so their values follow any same-named
            // entries from it.
            headers.append("X-WS-ClientId", (holder.d as RequestHeaderFactory).getClientId())
            headers.append("X-WS-AppId", (holder.b as SdkConfig).environment.getAppId())
        }
    }

    /**
     * General constructor: first, second and third go to b, c and d in that order.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        b = first
        c = second
        d = third
    }

    /**
     * The marker only selects this overload. Here first goes to d, second to c and third to b.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int, marker: Byte) {
        this.kind = kind
        c = second
        b = third
        d = first
    }

    /**
     * The flag only selects this overload. Here first goes to d, second to b and third to c.
     */
    constructor(first: Any?, second: Any?, third: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        d = first
        b = second
        c = third
    }

    /**
     * Kind 10, used by renewToken. repository must hold a client provider in c, as the kind 27
     * constructor sets, because renewToken calls its requestTokenRefresh and migrateToken.
     */
    constructor(appState: SdkConfig, repository: SdkRepository) {
        kind = 10
        b = appState
        c = repository
        d = RequestHeaderFactory(appState)
    }

    /**
     * Kind 8 holds only callbacks, so the request and database methods fail at their first cast on
     * such an instance.
     */
    constructor(
        onLinkEvent: Function1<*, *>,
        onLinkActivatedDelegate: Function2<*, *, *>,
        onLinkDetails: Function4<*, *, *, *, *>
    ) {
        kind = 8
        b = onLinkEvent
        c = onLinkActivatedDelegate
        d = onLinkDetails
    }

    /**
     * Kind 7 serves fetchDownloadFileEntity, findDownloadFileEntity and userDb, which read b as
     * SdkConfig and c as UserDbCache. Those methods do not read d.
     */
    constructor(appState: SdkConfig, dbCache: UserDbCache, session: android.support.v4.media.session.r) {
        kind = 7
        b = appState
        c = dbCache
        d = session
    }

    /**
     * Kind 27 serves the auth request methods. Each request invokes clientProvider, so the
     * provider decides whether requests share one HttpClient.
     */
    constructor(appState: SdkConfig, clientProvider: () -> HttpClient) {
        kind = 27
        b = appState
        c = clientProvider
        // The factory is built from the same appState, so the client id in headers and in request
        // bodies comes from one source.
        d = RequestHeaderFactory(appState)
    }

    // Decodes the envelope first; an error code other than 7002 is returned without data.
    private suspend fun readAuthResponse(response: HttpResponse, dataDeserializer: kotlinx.serialization.DeserializationStrategy<*>): Any? {
        // The try wraps both decodes, so a SerializationException from either one can reach the
        // catch at the end. The exception is the inner 7002 fallback.
        try {
            val body = response.bodyAsText()
            val json = app.api.ApiHolder.json
            // Data is decoded as JsonElement, which accepts any data shape, so this first pass
            // only needs errno, msg and errDetail to parse.
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()) as kotlinx.serialization.DeserializationStrategy<*>,
                body
            ) as ApiResponse<*>
            val code = envelope.errno
            if (code != 0 && code != 200) {
                // 7002 is the only error code decoded with the typed data. Valid data comes back
                // in the ApiResponse; data that doesn't fit leaves only errno, msg and errDetail.
                if (code == 7002) {
                    return try {
                        json.decodeFromString(dataDeserializer, body) as ApiResponse<*>
                    } catch (e: SerializationException) {
                        ApiResponse<Any?>(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
                    }
                }
                // Error envelopes are returned, not thrown. Callers must pass the result to throwIfError to
                // turn them into ApiException.
                return ApiResponse<Any?>(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            // On success, data that doesn't fit dataDeserializer falls to the outer catch. For
            // example, errno 0 with malformed data becomes ApiException 500, not an error
            // envelope.
            return json.decodeFromString(dataDeserializer, body) as ApiResponse<*>
        } catch (e: SerializationException) {
            // Only SerializationException becomes code 500. Failures while reading the body in
            // bodyAsText propagate unchanged.
            throw ApiException(500, "\u8ba4\u8bc1\u54cd\u5e94\u683c\u5f0f\u5f02\u5e38", null)
        }
    }

    /**
     * Needs kind 27. map adds extra headers and must hold only String keys and values.
     */
    suspend fun logout(map: Map<*, *>): Any? {
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom((b as SdkConfig).authServerHost, "/auth/logout", requestBuilder.url)
        // applyHeaders removes this header again. The same pair of steps appears in every request
        // method below.
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        // An AuthLogoutRequest built with no arguments becomes the body.
        requestBuilder.setBody(AuthLogoutRequest())
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(AuthLogoutResponse.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    /**
     * Needs kind 27. renewToken calls this through the inner repository of a kind 10 instance.
     */
    suspend fun migrateToken(
        userId: String,
        refreshToken: String,
        map: LinkedHashMap<*, *>,
        deviceInfo: AuthDeviceInfo
    ): Any? {
        val appState = b as SdkConfig
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom(appState.authServerHost, "/auth/token/migrate", requestBuilder.url)
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        // The body repeats the app id and client id that applyHeaders also sends as X-WS-AppId and
        // X-WS-ClientId, taken from the same SdkConfig and factory.
        requestBuilder.setBody(AuthTokenMigrateRequest(
            userId, refreshToken, appState.environment.getAppId(),
            (d as RequestHeaderFactory).getClientId(), deviceInfo
        ))
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(AuthTokenMigrateResponse.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    @Throws(ApiException::class)
    suspend fun fetchProfileInfo(map: LinkedHashMap<*, *>): Any? {
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom((b as SdkConfig).authServerHost, "/auth/profile/info", requestBuilder.url)
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        // The body is an empty string sent under a JSON content type.
        requestBuilder.setBody("")
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        // The status is checked before the body is read. Any other status that execute returns,
        // 403 included, goes on to readAuthResponse from here.
        if (response.status.value == 429) {
            throw ClientRequestException(response, "\u8ba4\u8bc1\u8d44\u6599\u8bf7\u6c42\u6682\u65f6\u53d7\u9650")
        }
        if (response.status.value >= 500) {
            throw ServerResponseException(response, "\u8ba4\u8bc1\u8d44\u6599\u670d\u52a1\u6682\u4e0d\u53ef\u7528")
        }
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(AuthProfileInfoResponse.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    /**
     * Needs kind 10. Returns a Token from refresh or migration, null when the server sends no
     * tokenInfo, or whatever fallback returns.
     */
    suspend fun renewToken(token: Token, fallback: suspend (String) -> Any?): Any? {
        // When the user id is blank or equals "Anonymous", no request is made and fallback receives
        // the refresh token.
        if (token.userId.isBlank() || token.userId == "Anonymous") {
            return fallback(token.refreshToken)
        }
        val headerFactory = d as RequestHeaderFactory
        val deviceKey = (b as SdkConfig).userSettings.deviceId()
        // The header map is built once and used by both the refresh and the migration paths. The
        // inner repository's applyHeaders then appends it to the request.
        val headers = headerFactory.buildHeaders("", deviceKey, BookStoreHelper.stringRepresentation(), (b as SdkConfig).clientInfo.clientIp)
        // A refresh token starting with "rt_" is refreshed through requestTokenRefresh. Any error throwIfError throws here
        // propagates, because this path has no catch.
        if (token.refreshToken.startsWith("rt_")) {
            // The inner repository must be a kind 27 instance, since requestTokenRefresh calls c
            // as a client provider.
            val repository = c as SdkRepository
            val result = repository.requestTokenRefresh(token.refreshToken, headers, (b as SdkConfig).userSettings.deviceId()) as ApiResponse<*>
            throwIfError(result)
            // A null data field reaches tokenOf as null tokenInfo, so the result is null.
            val data = result.data as AuthTokenRefreshResponse?
            return tokenOf(data?.tokenInfo, token.userId)
        }
        // Migration runs only when e4_2.s(token) holds and the auth center is enabled. Otherwise the existing token
        // goes to fallback.
        if (!com.google.android.gms.internal.measurement.e4_2.s(token) || !(b as SdkConfig).isAuthCenterEnabled()) {
            // The rt_ check comes first, so a token starting with rt_ never reaches migration.
            return fallback(token.refreshToken)
        }
        try {
            val repository = c as SdkRepository
            val result = repository.migrateToken(
                token.accessToken,
                token.refreshToken,
                headers,
                (d as RequestHeaderFactory).buildDeviceInfo((b as SdkConfig).userSettings.deviceId())
            ) as ApiResponse<*>
            throwIfError(result)
            val data = result.data as AuthTokenMigrateResponse?
            return tokenOf(data?.tokenInfo, token.userId)
        } catch (e: CancellationException) {
            // This catch must come before catch (Exception). Without it, coroutine cancellation
            // would be swallowed and end in fallback.
            throw e
        } catch (e: ApiException) {
            // A 401 propagates, and this includes codes that throwIfError maps from ErrorMapper.unauthorizedCodes. Any other
            // ApiException falls through to fallback.
            if (e.code == 401) {
                throw e
            }
        } catch (e: Exception) {
            // Other migration failures fall back to the existing token
        }
        // Reached after a non-401 ApiException or any other Exception from migration. For example,
        // code 5000 that is not in ErrorMapper.unauthorizedCodes ends here, with the old refresh
        // token going to fallback.
        return fallback(token.refreshToken)
    }

    suspend fun requestTokenRefresh(refreshToken: String, map: LinkedHashMap<*, *>, deviceKey: String): Any? {
        val appState = b as SdkConfig
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom(appState.authServerHost, "/auth/token/refresh", requestBuilder.url)
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        // deviceKey goes only into the body, next to the client id and app id.
        requestBuilder.setBody(AuthTokenRefreshRequest(
            refreshToken, (d as RequestHeaderFactory).getClientId(),
            appState.environment.getAppId(), deviceKey
        ))
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(AuthTokenRefreshResponse.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    /**
     * Needs kind 27. The body is a JSON object with displayToken as its only entry.
     */
    suspend fun scanQrSession(displayToken: String, map: Map<*, *>): Any? {
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom((b as SdkConfig).authServerHost, "/qr/session/scan", requestBuilder.url)
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        val content = LinkedHashMap<String, JsonElement>()
        TextAndRequestHelpers.putJsonString(displayToken, "element", content, "displayToken")
        // The body is wrapped in JsonObject, so it is serialized as JSON and not as a map type.
        requestBuilder.setBody(JsonObject(content))
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(QrLoginScanData.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    @Throws(ApiException::class)
    suspend fun requestAnonymousToken(map: LinkedHashMap<*, *>, deviceId: String, timeoutSeconds: Long?): Any? {
        val appState = b as SdkConfig
        // The request is built and sent inside this lambda, so with a timeout the limit covers
        // building and sending.
        val send: suspend () -> HttpResponse = {
            val client = (c as () -> HttpClient)()
            val requestBuilder = RequestBuilder()
            TextAndRequestHelpers.takeUrlFrom(appState.authServerHost, "/auth/token/anonymous", requestBuilder.url)
            requestBuilder.header("X-WS-SkipSessionHeaders", "1")
            applyHeaders(this, requestBuilder, map)
            requestBuilder.contentType(ContentType.Application.Json)
            requestBuilder.setBody(AuthAnonymousTokenRequest(
                (d as RequestHeaderFactory).getClientId(), appState.environment.getAppId(), deviceId
            ))
            com.google.android.gms.internal.play_billing.g0_2
                .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        }
        // A non-null timeout is given in seconds and converted to milliseconds, so 15 becomes
        // 15000. With null, the request runs with no time limit.
        val response: HttpResponse = if (timeoutSeconds != null) {
            // withTimeout throws TimeoutCancellationException when the limit passes, and a value
            // of 0 or less times out at once.
            kotlinx.coroutines.withTimeout(timeoutSeconds * 1000L) { send() }
        } else {
            send()
        }
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(AuthAnonymousTokenResponse.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    /**
     * Needs kind 27. The four strings become body entries in the order they are put, and map
     * supplies the headers.
     */
    suspend fun confirmQrSession(
        confirmToken: String,
        confirmAction: String,
        selectedUserId: String,
        sourceDeviceSessionId: String,
        map: Map<*, *>
    ): Any? {
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom((b as SdkConfig).authServerHost, "/qr/session/confirm", requestBuilder.url)
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        val content = LinkedHashMap<String, JsonElement>()
        TextAndRequestHelpers.putJsonString(confirmToken, "element", content, "confirmToken")
        TextAndRequestHelpers.putJsonString(confirmAction, "element", content, "confirmAction")
        TextAndRequestHelpers.putJsonString(selectedUserId, "element", content, "selectedUserId")
        TextAndRequestHelpers.putJsonString(sourceDeviceSessionId, "element", content, "sourceDeviceSessionId")
        requestBuilder.setBody(JsonObject(content))
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(QrLoginConfirmData.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    /**
     * Needs kind 27. The body is built from JSON primitives and also carries appId and clientId.
     */
    suspend fun requestSsoChallenge(credentialId: String, map: LinkedHashMap<*, *>, deviceInfo: AuthDeviceInfo): Any? {
        val appState = b as SdkConfig
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom(appState.authServerHost, "/auth/sso/challenge", requestBuilder.url)
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        val body = LinkedHashMap<String, JsonElement>()
        body["appId"] = JsonPrimitive(appState.environment.getAppId())
        body["clientId"] = JsonPrimitive((d as RequestHeaderFactory).getClientId())
        body["credentialId"] = JsonPrimitive(credentialId)
        // Encoding with AuthDeviceInfo.serializer nests deviceInfo as a JSON object rather than a
        // string.
        body["deviceInfo"] = app.api.ApiHolder.json.encodeToJsonElement(AuthDeviceInfo.serializer(), deviceInfo)
        requestBuilder.setBody(JsonObject(body))
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(AuthLoginResponse.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

    /**
     * Needs kind 7. A stored download record comes first; otherwise an entity is built from the
     * file info. Returns null when neither exists.
     */
    fun fetchDownloadFileEntity(fileId: String, suffix: String?): q1_2? {
        EventLogger.log(2, "fetchDownloadFileEntity\uff0c:fileId:" + fileId, "file\u8c03\u8bd5")
        (b as SdkConfig).requireLogin()
        // userDb is looked up on each call, here and below, and every lookup throws if there is no
        // current user database.
        val cached = userDb().getFileDownload(fileId)?.let { q1_2(it) }
        if (cached != null) {
            EventLogger.log(
                2,
                "\u67e5\u8be2\u5230\u4e86getFileDownloadDataEntity\uff0c:fileId:" + fileId,
                "file\u8c03\u8bd5"
            )
            return cached
        }
        val fileInfo = userDb().getFileInfo(fileId)
        EventLogger.log(2, "\u67e5\u8be2UserFileInfo\uff0c:file:" + fileInfo, "file\u8c03\u8bd5")
        // The entity built here is not saved, so the next call for the same fileId builds it again
        // unless a download record exists by then.
        if (fileInfo != null) {
            val entity = q1_2()
            entity.fileId = fileInfo.fileId
            entity.resourceId = fileInfo.resourceId
            // Null name, type and md5 become empty strings, while the version and both sizes below
            // are copied as they are.
            entity.fileName = fileInfo.fileName ?: ""
            entity.fileType = fileInfo.fileType ?: ""
            entity.md5 = fileInfo.md5 ?: ""
            entity.fileFormatVersion = fileInfo.fileFormatVersion
            entity.actualFileSize = fileInfo.actualFileSize
            entity.fileSize = fileInfo.fileSize
            // suffix is stored as given, null included.
            entity.fileDir = suffix
            // Needs a third database lookup by resourceId. A missing extra record or
            // resourceTypeId gives an empty string.
            entity.resourceTypeId = userDb().getResourceExtra(fileInfo.resourceId)?.resourceTypeId ?: ""
            return entity
        }
        return null
    }

    /**
     * Needs kind 7. Unlike fetchDownloadFileEntity, this method only checks stored download
     * records and never builds from file info.
     */
    fun findDownloadFileEntity(fileId: String?): q1_2? {
        (b as SdkConfig).requireLogin()
        // A null or empty fileId returns null without querying the database.
        if (fileId != null && fileId.length != 0) {
            return userDb().getFileDownload(fileId)?.let { q1_2(it) }
        }
        return null
    }

    fun userDb(): UserDbHelper {
        // The non-null assertion throws NullPointerException when UserDbCache has no current user
        // database.
        return (c as UserDbCache).currentUserDb()!!
    }

    /**
     * Needs kind 27. cipherInfo and username are sent as given, with no processing here.
     */
    @Throws(ApiException::class)
    suspend fun loginWithPassword(
        cipherInfo: String,
        username: String,
        map: LinkedHashMap<*, *>,
        deviceInfo: AuthDeviceInfo
    ): Any? {
        val appState = b as SdkConfig
        val client = (c as () -> HttpClient)()
        val requestBuilder = RequestBuilder()
        TextAndRequestHelpers.takeUrlFrom(appState.authServerHost, "/auth/login/internal", requestBuilder.url)
        requestBuilder.header("X-WS-SkipSessionHeaders", "1")
        applyHeaders(this, requestBuilder, map)
        requestBuilder.contentType(ContentType.Application.Json)
        val body = LinkedHashMap<String, JsonElement>()
        body["appId"] = JsonPrimitive(appState.environment.getAppId())
        body["clientId"] = JsonPrimitive((d as RequestHeaderFactory).getClientId())
        // The login type is always password for this endpoint, whatever else the caller passes.
        body["loginType"] = JsonPrimitive("password")
        body["username"] = JsonPrimitive(username)
        body["cipherInfo"] = JsonPrimitive(cipherInfo)
        body["deviceInfo"] = app.api.ApiHolder.json.encodeToJsonElement(AuthDeviceInfo.serializer(), deviceInfo)
        requestBuilder.setBody(JsonObject(body))
        val response = com.google.android.gms.internal.play_billing.g0_2
            .y(requestBuilder, HttpMethod.Post, requestBuilder, client).execute() as HttpResponse
        // Login failures come back as error envelopes, so callers pass the result to throwIfError
        // to get ApiException.
        return readAuthResponse(
            response,
            ApiResponse.Companion.serializer(AuthLoginResponse.Companion.serializer()) as kotlinx.serialization.DeserializationStrategy<*>
        )
    }

}
