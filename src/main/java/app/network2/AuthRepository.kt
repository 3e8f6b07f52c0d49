package app.network2

import api.entity.ApiResponse
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.play_billing.g0_2
import core.AppEnvironment
import app.entity.Token
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsChannel
import io.sentry.android.sqlite.a_2
import network.runRequest
import network.unwrapResponse
import app.api.ApiHolder as JsonProvider
import java.util.Locale
import java.util.concurrent.CancellationException
import io.ktor.client.request.header
import io.ktor.http.HttpMethod

class AuthRepository(
    val environment: AppEnvironment,
    var client: HttpClient
)
{
    val clientGate = a_2(environment) { client }
    val refreshGate = a_2(environment, clientGate)

    fun applyAuthHeaders(builder: HttpRequestBuilder, token: String)
    {
        builder.header("X-WS-Token", token)
        builder.header("X-WS-DeviceInformation", environment.deviceInformation)
        builder.header("X-WS-Locale", Locale.getDefault().country)
    }

    suspend fun fetchItems(token: String): List<Any?>
    {
        // A null result becomes an empty list, so a failure looks the same as no items.
        val result = runRequest(
            environment,
            { client.get(environment.apiBaseUrl()) { applyAuthHeaders(this, token) }.body<List<Any?>>() },
            { error -> environment.reportError(error) }
        ) as List<Any?>?
        return result ?: emptyList()
    }

    // Runs the refresh through the shared gate; any failure other than cancellation yields null.
    suspend fun refreshWithLock(token: Token, block: suspend (Token) -> Token?): Token?
    {
        return try
        {
            refreshGate.G(token, block) as Token?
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
        builder.url { h.f_2.w(environment.apiBaseUrl(), "/v2/refreshtoken", this) }
        builder.header("X-WS-DeviceInformation", environment.deviceInformation)
        builder.header("X-WS-RefreshToken", refreshToken)
        val response = g0_2.y(builder, HttpMethod.Post, builder, httpClient).execute()
        val channel = response.bodyAsChannel()
        // At most one byte over the limit is read so oversized bodies can be rejected.
        val bytes = try
        {
            n8.b_2.H((channel as io.ktor.utils.io.n_2).x(65537L))
        }
        finally
        {
            (channel as io.ktor.utils.io.n_2).h()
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
            // A 401 code inside a parsed body yields null rather than going through
            // unwrapResponse.
            if (apiResponse.code == 401)
            {
                return null
            }
            return unwrapResponse(environment, apiResponse, response, "") as Token?
        }
        finally
        {
            ws.n_2.Z(bytes)
        }
    }

    suspend fun refresh(refreshToken: String): Token?
    {
        var token = environment.tokenStore.currentToken()
        // The stored token counts only when its refresh token matches the argument; otherwise it
        // is treated as absent.
        if (token == null || token.refreshToken != refreshToken)
        {
            token = null
        }
        // For "rt_" tokens no request is made: the gate gets the matching stored token back
        // unchanged, or null is returned without one.
        if (refreshToken.startsWith("rt_"))
        {
            if (token != null)
            {
                return refreshWithLock(token) { it }
            }
            return null
        }
        if (environment.hasSession() && token != null && e4_2.s(token))
        {
            return refreshWithLock(token) { requestToken(token.refreshToken) }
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
                client.get(environment.apiBaseUrl()) {
                    applyAuthHeaders(this, token)
                    parameter("id", id)
                }.body<Int>()
            },
            { error -> environment.reportError(error) }
        ) as Int?
        return result ?: 0
    }
}
