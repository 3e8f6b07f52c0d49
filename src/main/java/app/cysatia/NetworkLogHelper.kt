/*
 * Decides which network requests get logged and builds their one-line log text. shouldLogRequest
 * checks the endpoint set before the keyword selection. formatRequestLog pulls method, path, trace
 * header, status and latency from a ktor response and hands them to formatLogLine. endpointOf and
 * normalizePath share one rule, query stripped and method uppercased, so set lookups and logged
 * paths agree. redactJsonInput strips raw JSON input from parser error text.
 */
package app.cysatia

import app.image.SdkConfig
import io.ktor.util.AttributeKey
import kotlinx.datetime.Clock as TimeProvider
import io.ktor.client.statement.HttpResponse as RequestContext

internal object NetworkLogHelper {
    /**
     * Built through endpointOf, so entries already have the normalized form that lookups produce.
     */
    val allowedEndpoints = setOf(
        endpointOf("GET", "/v1/user/purchasedList"),
        endpointOf("GET", "/v1/user/updatedResourceList"),
        endpointOf("GET", "/v1/sync/shelf/list"),
        endpointOf("POST", "/v1/sync/shelf/resource/add"),
        endpointOf("POST", "/v1/sync/shelf/resource/remove"),
    )
    /**
     * Matched exactly in isAuthPath after the query is stripped; trailing slashes are not removed.
     */
    val ignoredPaths = setOf(
        "/v2/tokenNonce",
        "/book/login",
        "/v2/refreshtoken",
        "/v2/login",
        "/v2/user/codetoken",
        "/v2/user/code",
        "/v2/user/checkcode",
        "/v3/user/checkcodeWithSign",
        "/v3/user/resetpassword",
        "/v3/user/registration",
        "/v2/user/checkpassword",
        "/v1/payment/braintree/client_token",
        "/v1/speech/tts/synthesize",
    )
    val stackTraceMarkers = listOf("Text: \"", "JSON input:")
    val queryParamPattern = Regex("\\?[A-Za-z0-9_.~%-]+=[^\\s,\\])\"'<>}]*")
    /**
     * Holds the request start in epoch milliseconds; formatRequestLog subtracts it from the
     * current time.
     */
    val startedAtKey = AttributeKey<Long>("talnenia_network_request_started_at")
    val identifierPattern = Regex("[A-Za-z_][A-Za-z0-9_]*")
    val literalKeywords = setOf("true", "false", "null")

    fun SdkConfig.shouldLogRequest(
        method: String,
        path: String,
        vararg candidates: String,
    ): Boolean {
        // The endpoint check runs first, so a request outside the endpoint set is dropped before
        // any keyword matching.
        if (!isEndpointEnabled(method, path, enabledTypes as Set<NetworkLogEndpoint>)) {
            return false
        }

        // The selection sees the method, the path, the combined form and any extra candidates; GET
        // with /v1/sync/shelf/list also yields "GET /v1/sync/shelf/list".
        return logSelection.matches(
            type = ModuleType.Network,
            method,
            path,
            "$method $path",
            *candidates,
        )
    }

    fun isEndpointEnabled(
        method: String,
        path: String,
        enabledNetworkEndpoints: Set<NetworkLogEndpoint>,
    ): Boolean {
        // An empty endpoint set means every endpoint is enabled.
        if (enabledNetworkEndpoints.isEmpty()) {
            return true
        }
        // Normalizes before lookup: "get" with "/v1/sync/shelf/list?x=1" matches GET
        // /v1/sync/shelf/list.
        return endpointOf(method, path) in enabledNetworkEndpoints
    }

    fun String?.orNone(): String {
        val rawTraceId = this ?: return "none"
        return rawTraceId.ifBlank { "none" }
    }

    fun RequestContext.formatRequestLog(errorCode: String): String {
        val request = call.request

        val method = request.method.value
        val path = request.url.encodedPath

        // A missing header leaves null, which formatLogLine prints as trace_id=none.
        val traceId = request.headers["X-WS-TraceId"]

        val statusCode = status.value

        val nowMs = TimeProvider.System.now().toEpochMilliseconds()

        // Without the start attribute latency stays null and prints as none; a negative
        // difference, such as start 1000 and now 990, is clamped to 0.
        val latencyMs = if (request.attributes.contains(startedAtKey)) {
            val startAtMs = request.attributes[startedAtKey]
            (nowMs - startAtMs).takeIf { it >= 0 } ?: 0L
        } else {
            null
        }

        return formatLogLine(
            method = method,
            path = path,
            traceId = traceId,
            status = statusCode,
            latencyMs = latencyMs,
            errorCode = errorCode,
        )
    }

    fun isResourceDownloadPath(path: String): Boolean {
        val normalizedPath = normalizePath(path)
        // True for /v2/drm/licenses and for paths like /v2/resources/abc/artifacts, checked after
        // the query is removed.
        return normalizedPath == "/v2/drm/licenses" ||
                (normalizedPath.startsWith("/v2/resources/") &&
                        normalizedPath.endsWith("/artifacts"))
    }

    fun isAuthPath(path: String): Boolean {
        val normalizedPath = normalizePath(path)
        // /v2/user and its subpaths already cover several ignoredPaths entries; the others, such
        // as /v2/login, match only exactly.
        return normalizedPath.startsWith("/auth/") ||
                normalizedPath in ignoredPaths ||
                normalizedPath == "/v2/user" ||
                normalizedPath.startsWith("/v2/user/") ||
                normalizedPath.startsWith("/v1/store/encryptionKey/") ||
                isResourceDownloadPath(normalizedPath)
    }

    fun endpointOf(method: String, path: String): NetworkLogEndpoint {
        return NetworkLogEndpoint(
            method = method.uppercase(),
            path = normalizePath(path),
        )
    }

    fun normalizePath(path: String): String {
        // Keeps everything before the first '?'; a blank result, such as from "?a=1", becomes "/".
        val normalizedPath = path.substringBefore('?')
        return normalizedPath.ifBlank { "/" }
    }

    /**
     * 将某些 JSON 解析失败异常中的原始输入值替换成 <redacted>。
     *
     * 不同平台/解析器的异常文本可能不完全一致，但通常包含原始 JSON 片段和 stack trace。
     * 这里只处理明确的 `Text: "..."` / `JSON input:` 标记，避免过度改写普通堆栈。
     *
     * 例：
     * `Text: "123", position:%23` -> `Text: <redacted>`
     */
    fun redactJsonInput(raw: String): String {
        if (stackTraceMarkers.none { marker -> raw.contains(marker) }) {
            return raw
        }
        return buildString {
            val lines = raw.lineSequence().iterator()
            var skippingRedactedInput = false
            for (line in lines) {
                val isStackTraceLine = isStackTraceLine(line)
                // 脱敏后丢弃原始输入的后续行，直到遇到下一行堆栈
                if (skippingRedactedInput) {
                    if (!isStackTraceLine) {
                        continue
                    }
                    // A stack trace line ends skipping and is then handled normally, so it may
                    // itself carry a marker.
                    skippingRedactedInput = false
                }

                val marker = stackTraceMarkers
                    .mapNotNull { candidate ->
                        line.indexOf(candidate).takeIf { it >= 0 }?.let { index -> index to candidate }
                    }
                    .minByOrNull { it.first }
                if (marker == null) {
                    append(line)
                } else {
                    val (markerStart, markerText) = marker
                    // The text before the marker stays; the rest of that line is dropped and
                    // replaced by the trimmed marker plus <redacted>.
                    append(line.substring(0, markerStart))
                    append(markerText.redactJsonValue())
                    append(" <redacted>")
                }

                append('\n')
                // A marker line starts skipping the following lines, which hold the rest of the
                // raw input.
                skippingRedactedInput = marker != null
            }
        }.trimEnd('\n')
    }

    /**
     * Writes every field as key=value on one line, e.g. method=GET path=/v1/sync/shelf/list
     * trace_id=none status=200 latency_ms=35 error_code=E1; method and errorCode are written as
     * given.
     */
    fun formatLogLine(
        method: String,
        path: String,
        traceId: String?,
        status: Int?,
        latencyMs: Long?,
        errorCode: String,
    ): String {
        val normalizedPath = normalizePath(path)
        val normalizedTraceId = traceId.orNone()
        val normalizedLatencyMs = latencyMs?.toString() ?: "none"
        val normalizedStatus = status?.toString() ?: "none"

        return buildString {
            append("method=")
            append(method)
            append(" path=")
            append(normalizedPath)
            append(" trace_id=")
            append(normalizedTraceId)
            append(" status=")
            append(normalizedStatus)
            append(" latency_ms=")
            append(normalizedLatencyMs)
            append(" error_code=")
            append(errorCode)
        }
    }

    private fun isStackTraceLine(line: String): Boolean {
        val trimmed = line.trim()
        return trimmed.startsWith("at ") ||
                trimmed.startsWith("Caused by:") ||
                trimmed.startsWith("Suppressed:")
    }

    /**
     * Removes trailing quotes and spaces, so the Text marker ends at its colon and the space
     * before <redacted> is not doubled.
     */
    private fun String.redactJsonValue(): String {
        return trimEnd('"', ' ')
    }
}
