package app.diagnostics2

import com.google.android.gms.internal.measurement.g5_2
import hooks.LogHooks
import app.cysatia.Callbacks
import app.reader.text.LogChannel
import app.reader.text.LogLevel2
import app.reader.text.ReportType
import app.network2.NetworkRequestDiagnostic
import routing.LogRouting
import app.util7.CharUtils
import app.util7.ReaderUtils

/**
 * Members of DiagnosticsWriter that need classes which exist nowhere (README, Files left out), moved out unchanged:
 * the dynamic-log handler (hooks.LogHooks), the SSO-channel handler and its parser (SsoChannelSchema, the
 * EventCategory/Severity field builder, routing.LogRouting), the HTTP-request handler (the request hook g5_2.c,
 * NetworkRequestDiagnostic), and the hook installation that start() ran and the removal that close() and a failed
 * start() ran (unhookGlobals).
 */
internal class DiagnosticsWriterPending(val logger: ReaderLogger, val context: ReaderEventReporter) {

    /** 动态日志接管：以 channel 区分 KLog 与 WLog 来源。 */
    private val logHandler: (channel: String, level: String, tag: String, message: String) -> Unit = { ch, level, tag, message ->
        logger.captureLog(
            channel = if (ch == LogChannel.WLOG.id) LogChannel.WLOG else LogChannel.KLOG,
            level = parseLevel(level),
            message = "$tag $message",
            stackTrace = null
        )
    }

    /**
     * SSO 信道：解析并校验 SessionAuthHost 的 WDSSO 消息后上报事件；
     * 只要本实例仍是当前接管者，每条消息都同时写入 KMM 日志。
     */
    private val ssoHandler: (level: String, tag: String?, throwable: Throwable?, message: String?) -> Unit =
        handler@{ level, tag, throwable, message ->
            if (Callbacks.interceptor != ssoHandler) return@handler
            // A message that fails parsing or validation is not reported as an event, but it still
            // reaches the KMM log below.
            parseSsoEvent(tag, message)?.let { event ->
                if (context.enabled) {
                    // FAILED and REJECTED results are reported as PROBLEM at WARN. Every other
                    // result is reported as EVENT at INFO.
                    val failed = event.result == StepStatus.FAILED || event.result == StepStatus.REJECTED
                    context.logWithDefaults(
                        "app.auth.sso_channel",
                        if (failed) EventCategory.PROBLEM else EventCategory.EVENT,
                        if (failed) Severity.WARN else Severity.INFO
                    ) {
                        field("e_stage", event.stage.id)
                        field("e_dir", event.direction.id)
                        field("e_peer", event.peer.id)
                        field("e_action", event.action.id)
                        field("e_result", event.result.id)
                        field("e_reason", event.reason.id)
                    }
                }
            }
            // This runs whether or not the message parsed or reporting is enabled. The stack trace
            // is capped at the first 32 frames.
            logger.captureLog(
                channel = LogChannel.KMM,
                level = parseLevel(level),
                message = "${tag.orEmpty()} ${message.orEmpty()}",
                stackTrace = throwable?.stackTrace?.take(32)?.joinToString("\n")
            )
        }

    /** HTTP 请求面：只采集结构化终态，不读取请求或响应正文。 */
    private val requestHandler: (NetworkRequestDiagnostic) -> Unit = { request ->
        val error = request.error
        try {
            val fields = LinkedHashMap<String, Any?>(10)
            fields["e_method"] = request.method
            fields["url"] = request.path
            fields["n_status"] = request.status
            fields["n_latency_ms"] = request.latencyMs
            request.traceId?.let { fields["trace_id"] = it }
            fields["e_error"] = error
            fields["b_proxy"] = request.proxied
            // Any error value other than "none" raises the level to WARN.
            val level = if (error != "none") LogLevel2.WARN else LogLevel2.DEBUG
            logger.sink.enqueue(logger.buildEvent("net.request.finished", ReportType.EVENT, level, fields, 0))
        } catch (t: Throwable) {
            // Errors are reported and not rethrown, so this handler never throws into the caller.
            ReaderUtils.reportError(t)
        }
    }

    // From start():
    fun installHooks() {
        LogHooks.logHandler = logHandler
        // The interceptor is swapped and routing refreshed under the Callbacks lock, so the
        // refresh sees the new interceptor.
        synchronized(Callbacks) {
            Callbacks.interceptor = ssoHandler
            LogRouting.refresh()
        }
        g5_2.c = requestHandler
    }

    /**
     * Matching is exact and case-sensitive. Unknown strings fall back to DEBUG, and WTF/ASSERT
     * collapse into ERROR.
     */
    private fun parseLevel(level: String): LogLevel2 = when (level) {
        "V", "VERBOSE" -> LogLevel2.VERBOSE
        "I", "INFO" -> LogLevel2.INFO
        "W", "WARNING" -> LogLevel2.WARN
        "E", "ERROR" -> LogLevel2.ERROR
        "WTF", "ASSERT" -> LogLevel2.ERROR
        else -> LogLevel2.DEBUG
    }

    /** 解析 `WDSSO key=value ...` 消息；任一字段缺失、非法、越界或重复都返回 null。 */
    private fun parseSsoEvent(tag: String?, message: String?): SsoChannelEvent? {
        if (tag != "SessionAuthHost" || message == null || message.length > 1024 || !message.startsWith("WDSSO ")) {
            return null
        }
        val body = message.substringAfter("WDSSO ")
        // 只允许普通空格作为分隔，其他空白字符一律拒绝
        if (body.any { CharUtils.isWhitespace(it) && it != ' ' }) return null
        val fields = LinkedHashMap<String, String>()
        // Splitting on single spaces means doubled, leading or trailing spaces yield an empty
        // token, which the check below rejects. For example, "a=1  b=2" returns null, and so does
        // a bare "WDSSO ".
        for (token in body.split(' ')) {
            val eq = token.indexOf('=')
            // This rejects a missing '=' (-1), an empty key (0) and an empty value ("k="). Only
            // the first '=' splits, so "op=a=b" gives the value "a=b".
            if (eq <= 0 || eq == token.lastIndex) return null
            val key = token.substring(0, eq)
            if (key !in SsoChannelSchema.allowedKeys) return null
            // A non-null previous value means the key is a duplicate.
            if (fields.put(key, token.substring(eq + 1)) != null) return null
        }
        if (!fields.keys.containsAll(SsoChannelSchema.requiredKeys)) return null

        val stage = SsoChannelSchema.stagesById[fields["stage"]] ?: return null
        val direction = SsoChannelSchema.directionsById[fields["dir"]] ?: return null
        val peer = SsoChannelSchema.peersById[fields["peer"]] ?: return null
        val action = SsoChannelSchema.actionsById[fields["action"]] ?: return null
        val result = SsoChannelSchema.resultsById[fields["result"]] ?: return null
        val reason = SsoChannelSchema.reasonsById[fields["reason"]] ?: return null
        // errno may be negative. elapsedMs may not.
        val errno = fields["errno"]?.toIntOrNull() ?: return null
        val elapsedMillis = fields["elapsedMs"]?.toLongOrNull()?.takeIf { it >= 0L } ?: return null
        if (!SsoChannelSchema.opPattern.matches(fields.getValue("op"))) return null

        // 计数字段出现任意一个时，全部必须存在且为非负整数
        val counterKeys = SsoChannelSchema.counterKeys
        // Counters are all-or-nothing. For example, one counter present with another missing, or
        // one equal to "-1", rejects the message.
        if (counterKeys.any { fields.containsKey(it) } &&
            !counterKeys.all { key -> fields[key]?.toIntOrNull()?.let { it >= 0 } == true }
        ) {
            return null
        }
        // 窗口字段出现任意一个时，windowMs 与 freshToken 必须合法
        if (SsoChannelSchema.windowKeys.any { fields.containsKey(it) }) {
            val windowMs = fields["windowMs"]?.toLongOrNull()
            // freshToken must be exactly lowercase "true" or "false".
            if (windowMs == null || windowMs < 0L || fields["freshToken"] !in setOf("true", "false")) return null
        }
        return SsoChannelEvent(stage, direction, peer, action, result, reason, errno, elapsedMillis)
    }

    private fun unhookGlobals() {
        // Each global is cleared only if it still holds this instance's handler, so a later
        // owner's hook stays installed.
        if (LogHooks.logHandler == this.logHandler) LogHooks.logHandler = null
        if (Callbacks.interceptor == this.ssoHandler) {
            synchronized(Callbacks) {
                Callbacks.interceptor = null
                LogRouting.refresh()
            }
        }
        if (g5_2.c == requestHandler) g5_2.c = null
    }
}
