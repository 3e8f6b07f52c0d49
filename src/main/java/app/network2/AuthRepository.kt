package app.network2

import api.entity.ApiResponse
import com.google.android.gms.internal.measurement.e4_2
import app.image.SdkConfig as AppEnvironment
import app.error.ApiException
import app.entity.Token
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readRemaining
import io.sentry.android.sqlite.SdkRepository
import kotlinx.io.readByteArray
import api.safeCall as runRequest
import app.api.ApiHolder as JsonProvider
import java.util.Locale
import java.util.concurrent.CancellationException
import io.ktor.client.request.header
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.FormDataContent
import com.pelnetec.talnenia.entity.user.UserDeviceEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class AuthRepository(
    val environment: AppEnvironment,
    var client: HttpClient
)
{
    val clientGate = SdkRepository(environment) { client }
    val refreshGate = SdkRepository(environment, clientGate)

    fun applyAuthHeaders(builder: HttpRequestBuilder, token: String)
    {
        builder.header("X-WS-Token", token)
        builder.header("X-WS-DeviceInformation", environment.userAgent)
        builder.header("X-WS-Locale", Locale.getDefault().country)
    }

    suspend fun fetchItems(token: String): List<Any?>
    {
        // A null result becomes an empty list, so a failure looks the same as no items.
        val result = runRequest(
            environment,
            { client.get(environment.baseUrl()) { applyAuthHeaders(this@get, token) }.body<List<Any?>>() },
            { error: Exception -> environment.onApiError(error) }
        ) as List<Any?>?
        return result ?: emptyList()
    }

    // Runs the refresh through the shared gate; any failure other than cancellation yields null.
    suspend fun refreshWithLock(token: Token, block: suspend (String) -> Token?): Token?
    {
        return try
        {
            refreshGate.renewToken(token, block) as Token?
        }
        catch (e: CancellationException)
        {
            // Rethrown so coroutine cancellation is not turned into a null result.
            throw e
        }
        catch (e: Exception)
        {
            null
        }
    }

    suspend fun requestToken(refreshToken: String): Token?
    {
        // Captured once so the whole request uses one client even if client is reassigned
        // meanwhile.
        val httpClient = client
        val builder = HttpRequestBuilder()
        builder.url { h.TextAndRequestHelpers.takeUrlFrom(environment.baseUrl(), "/v2/refreshtoken", this) }
        builder.header("X-WS-DeviceInformation", environment.userAgent)
        builder.header("X-WS-RefreshToken", refreshToken)
        builder.method = HttpMethod.Post
        val response = httpClient.request(builder)
        val channel = response.bodyAsChannel()
        // At most one byte over the limit is read so oversized bodies can be rejected.
        val bytes = try
        {
            channel.readRemaining(65537L).readByteArray()
        }
        finally
        {
            channel.cancel(null)
        }
        try
        {
            val status = response.status.value
            // A non-2xx status or a body over 65536 bytes yields null. Because 65537 bytes are
            // read, a body of exactly 65536 passes and one of 65537 is rejected.
            if (200 > status || status >= 300 || bytes.size > 65536L)
            {
                return null
            }
            val body = bytes.decodeToString()
            // Malformed JSON throws here and is not caught in this method.
            val apiResponse = JsonProvider.json.decodeFromString(
                ApiResponse.serializer(Token.serializer()),
                body
            )
            // A 401 code inside a parsed body yields null; any other error code throws
            // ApiException.
            if (apiResponse.errno == 401)
            {
                return null
            }
            if (apiResponse.errno != 200) throw ApiException(apiResponse.errno, apiResponse.msg, apiResponse.errDetail)
            return apiResponse.data
        }
        finally
        {
            ws.n_2.Z(bytes)
        }
    }

    suspend fun refresh(refreshToken: String): Token?
    {
        var token = environment.userSettings.readToken()
        // The stored token counts only when its refresh token matches the argument; otherwise it
        // is treated as absent.
        if (token == null || token.refreshToken != refreshToken)
        {
            token = null
        }
        // "rt_" tokens go only through the auth-center gate (refreshGate.renewToken refreshes them itself;
        // its fallback hands the matching stored token back unchanged), or null is returned
        // without a stored token.
        if (refreshToken.startsWith("rt_"))
        {
            if (token != null)
            {
                return refreshWithLock(token) { token }
            }
            return null
        }
        if (environment.isLoggedIn() && token != null && e4_2.s(token))
        {
            return refreshWithLock(token) { requestToken(it) }
        }
        // Without a session, a matching stored token or a passing check, the request runs
        // directly, outside the gate.
        return requestToken(refreshToken)
    }

    suspend fun fetchCount(token: String, id: String): Int
    {
        val result = runRequest(
            environment,
            {
                client.get(environment.baseUrl()) {
                    applyAuthHeaders(this@get, token)
                    parameter("id", id)
                }.body<Int>()
            },
            { error: Exception -> environment.onApiError(error) }
        ) as Int?
        return result ?: 0
    }

    /** Where the activation checks run (HandoverStore switches to it for the device check). */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * The device check of a login that is not yet active: registers [deviceId] for the account of
     * the pending access [token] (POST /v2/user/device/checkAndAdd). 0 means the device may be
     * used; any other value (the device limit is reached) keeps the login from activating.
     */
    suspend fun queryLogin(token: String, deviceId: String): Int {
        val response = client.post(environment.getBibleEndpoint() + "/v2/user/device/checkAndAdd") {
            applyAuthHeaders(this@post, token)
            setBody(FormDataContent(Parameters.build { append("deviceId", deviceId) }))
        }.body<ApiResponse<Int?>>()
        if (response.errno == 1312) return 1312
        if (response.errno != 200) throw ApiException(response.errno, response.msg, response.errDetail)
        return response.data ?: 0
    }

    /** The devices of the pending login's account (GET /v2/user/device/list), for the user to free one. */
    suspend fun fetchPending(token: String): List<UserDeviceEntity> {
        val response = client.get(environment.getBibleEndpoint() + "/v2/user/device/list") {
            applyAuthHeaders(this@get, token)
        }.body<ApiResponse<List<UserDeviceEntity>>>()
        if (response.errno != 200) throw ApiException(response.errno, response.msg, response.errDetail)
        return response.data ?: emptyList()
    }

    /**
     * Removes the device [deviceId] from the pending login's account (POST /v2/user/device/del), so
     * the device check can be run again; returns the server's result (null data counts as 0).
     */
    suspend fun reportLogin(token: String, deviceId: String): Int {
        val response = client.post(environment.getBibleEndpoint() + "/v2/user/device/del") {
            applyAuthHeaders(this@post, token)
            setBody(FormDataContent(Parameters.build { append("deviceId", deviceId) }))
        }.body<ApiResponse<Int?>>()
        if (response.errno != 200) throw ApiException(response.errno, response.msg, response.errDetail)
        return response.data ?: 0
    }

    /**
     * Google sign-in on the auth server (POST /auth/login/external): trades the Google ID token for the
     * account's tokens. The body carries appId, clientId, provider "google", the ID token and the device info.
     */
    suspend fun loginExternal(idToken: String): app.entity.AuthExternalLoginResponse? {
        val headerFactory = app.sync3.RequestHeaderFactory(environment)
        val body = kotlinx.serialization.json.buildJsonObject {
            put("appId", kotlinx.serialization.json.JsonPrimitive(environment.environment.getAppId()))
            put("clientId", kotlinx.serialization.json.JsonPrimitive(headerFactory.getClientId()))
            put("provider", kotlinx.serialization.json.JsonPrimitive("google"))
            put("providerIdToken", kotlinx.serialization.json.JsonPrimitive(idToken))
            put("deviceInfo", JsonProvider.json.encodeToJsonElement(AuthDeviceInfo.serializer(), headerFactory.buildDeviceInfo(null)))
        }
        val response = client.post(environment.authServerHost + "/auth/login/external") {
            header("X-WS-SkipSessionHeaders", "1")
            header("X-WS-DeviceInformation", environment.userAgent)
            setBody(io.ktor.http.content.TextContent(body.toString(), io.ktor.http.ContentType.Application.Json))
        }.body<ApiResponse<app.entity.AuthExternalLoginResponse?>>()
        if (response.errno != 200) throw ApiException(response.errno, response.msg, response.errDetail)
        return response.data
    }
}
