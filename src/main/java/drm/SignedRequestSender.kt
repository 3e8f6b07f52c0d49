/*
 * Builds a Ktor request from the method, path, optional body and idempotency key. It then executes
 * the request and hands the response to a kind-0 PageRefreshJob. That job passes the response,
 * start time and retry count to DrmV2LicenseClient.readResponse.
 */
package drm

import app.parcel.UrlPaths
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/**
 * 构建并发送 DRM v2 请求；未登录时不发请求，直接返回本地的 errno 527 响应。
 */
internal class SignedRequestSender(private val client: DrmV2LicenseClient) {
    suspend operator fun invoke(method: String, path: String, requestBody: ByteArray?, idempotencyKey: String?, retryCount: Int): Any? {
        val self = client
        val config = self.firstProvider()
        val start = System.currentTimeMillis()
        // 未登录（无用户或匿名用户）→ 本地返回 errno 527 "login required"
        val userId = config.accountStore.currentToken()?.userId
        // A null or empty user id counts as logged out, and so does the literal "Anonymous".
        val loggedIn = !userId.isNullOrEmpty() && userId != "Anonymous"
        if (!loggedIn) {
            return DrmV2HttpResponse(
                200, null, start,
                "{\"errno\":527,\"msg\":\"login required\"}".encodeToByteArray(),
                false
            )
        }
        val httpClient = self.secondProvider()
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.parse(method)
        builder.url {
            // Trailing slashes are trimmed from the base URL before UrlPaths.resolve joins it with
            // the path.
            UrlPaths.resolve(config.baseUrl().trimEnd('/'), path, this)
        }
        builder.header("X-WS-TraceId", config.traceIds.newTraceId())
        builder.header(HttpHeaders.CacheControl, "no-store")
        builder.header(HttpHeaders.Pragma, "no-cache")
        // The octet-stream Content-Type is set only when a body exists, so a null body sends
        // neither a body nor that header.
        requestBody?.let {
            builder.header(
                HttpHeaders.ContentType,
                ContentType.Application.OctetStream.toString()
            )
            builder.setBody(it)
        }
        idempotencyKey?.let { key ->
            builder.header(
                "Idempotency-Key",
                key
            )
        }
        return HttpStatement(builder, httpClient).execute(PageRefreshJob(self, start, retryCount, 0))
    }
}
