package app.scrub

import io.sentry.e_2
import io.sentry.l4_2
import io.sentry.m5_2
import io.sentry.protocol.a0_2
import io.sentry.protocol.w_2
import io.sentry.y1_2
import io.sentry.y3_2
import java.io.StringReader
import java.io.StringWriter
import java.util.HashMap
import java.util.LinkedHashMap
import util.ConcurrentMapUtils

internal object EventScrubber {
    private val urlPattern = Regex("https?://[^\\s<>\"']+", RegexOption.IGNORE_CASE)

    // Keys that hold query strings or fragments
    private val queryKeys = setOf(
        "query",
        "query_string",
        "http.query",
        "http.query_string",
        "http.request.query",
        "fragment",
        "http.fragment"
    )

    // Compared against keys lowercased with '-' and '_' removed
    private val secretKeys = setOf(
        "authorization",
        "xwstoken",
        "xwsrefreshtoken",
        "license",
        "wrappedcek",
        "cek",
        "privatekey"
    )
    private fun isSensitiveKey(key: String): Boolean {
        // For example, "X-WS-Token" normalizes to "xwstoken" and matches.
        val normalized = key.lowercase().replace("-", "").replace("_", "")
        return normalized in secretKeys
    }

    fun scrubEvent(event: y3_2) {
        val request = event.d
        if (request != null) {
            request.a = request.a
                ?.substringBefore('?')
                ?.substringBefore('#')
            request.c = null
            request.j = null
            request.d = null
            request.e = null
            request.f = ConcurrentMapUtils.newConcurrentHashMap(
                request.f
                    ?.filterKeys { !isSensitiveKey(it) }
                    ?.mapValues { scrubUrls(it.value) }
            )
            request.g = ConcurrentMapUtils.newConcurrentHashMap(
                request.g
                    ?.filterKeys { !isSensitiveKey(it) }
                    ?.mapValues { scrubUrls(it.value) }
            )
            request.i = ConcurrentMapUtils.newConcurrentHashMap(
                request.i
                    ?.filterKeys { !isSensitiveKey(it) && it.lowercase() !in queryKeys }
                    ?.mapValues { scrubUrls(it.value) }
            )
            request.l = request.l?.let { scrubMap(0, it) }
        }
        for (breadcrumb in event.m ?: emptyList()) {
            scrubBreadcrumb(breadcrumb)
        }
        event.o = event.o?.let { scrubMap(0, it) }?.let { HashMap(it) }
        event.c(
            event.e
                ?.filterKeys { !isSensitiveKey(it) && it.lowercase() !in queryKeys }
                ?.mapValues { scrubUrls(it.value) }
        )
    }

    fun scrubBreadcrumb(breadcrumb: e_2) {
        // This must run before the removal below, because scrubMap reads from f.
        val scrubbedData = scrubMap(0, breadcrumb.f)
        // Every key is removed and the scrubbed entries are re-added, so keys dropped by scrubMap
        // disappear. Keys are copied to a list first so removal does not disturb iteration.
        breadcrumb.f.keys.toList().forEach { key -> if (key != null) breadcrumb.f.remove(key) }
        scrubbedData.forEach { (key, value) -> breadcrumb.b(value, key) }
        breadcrumb.d = breadcrumb.d?.let { scrubUrls(it) }
        breadcrumb.j = breadcrumb.j?.let { scrubMap(0, it) }
    }

    fun scrubBaseEvent(event: l4_2) {
        scrubEvent(event)
        event.t?.a?.forEach { item ->
            item.b = item.b?.let { scrubUrls(it) }
        }
        event.q?.let { exception ->
            exception.a = exception.a?.let { scrubUrls(it) }
            exception.b = exception.b?.let { scrubUrls(it) }
            exception.c = exception.c?.map { scrubUrls(it) }?.let { ArrayList(it) }
        }
        event.v = event.v?.let { scrubUrls(it) }
        event.x = event.x?.let { scrubMap(0, it) }
    }

    fun scrubTrace(trace: a0_2): a0_2? {
        scrubEvent(trace)
        trace.s.indices.forEach { index ->
            trace.s[index] = trace.s[index].let { span ->
                val id = span.a
                val parentSpanId = span.b
                val op = span.c
                val description = span.d
                val status = span.e
                val origin = span.f
                val scrubbed = w_2(
                    id,
                    parentSpanId,
                    op,
                    description,
                    status,
                    origin,
                    span.g?.let { scrubUrls(it) },
                    span.h,
                    span.i,
                    span.j.mapValues { scrubUrls(it.value) },
                    span.l,
                    span.k?.let { scrubMap(0, it) }
                )
                // m is copied onto the rebuilt span separately, after the constructor call.
                scrubbed.m = span.m?.let { scrubMap(0, it) }
                scrubbed
            }
        }
        trace.v = trace.v?.let { scrubMap(0, it) }
        trace.p?.let { transaction ->
            if (scrubUrls(transaction) != transaction) {
                // Round-trip through JSON so URLs in every field get scrubbed; null on failure
                return runCatching {
                    val serializer = y1_2(m5_2(false))
                    val writer = StringWriter()
                    serializer.a(trace, writer)
                    val json = scrubUrls(writer.toString())
                    serializer.c(StringReader(json), a0_2::class.java) as a0_2
                }.getOrNull()
            }
        }
        return trace
    }

    private fun scrubMap(
        depth: Int,
        map: Map<String, Any?>
    ): LinkedHashMap<String, Any?> {
        val filtered = map
            .filterKeys { key -> key.lowercase() !in queryKeys && !isSensitiveKey(key) }
        // The map is sized to the filtered count and keeps the original key order.
        return LinkedHashMap<String, Any?>(filtered.size)
            .apply {
                filtered.forEach { (key, value) -> put(key, scrubValue(depth, key, value)) }
            }
    }

    // Nested values deeper than 16 levels and unsupported types are redacted
    private fun scrubValue(
        depth: Int,
        key: String,
        value: Any?
    ): Any? = when {
        // The depth cap also ends recursion on a map that contains itself, which would otherwise
        // never return.
        depth >= 16 -> "<redacted>"
        value is String -> {
            // With a "url" key the whole value is cut at '?' and '#', even when it has no http(s)
            // scheme.
            if (key.lowercase().contains("url")) {
                value.substringBefore('?').substringBefore('#')
            } else {
                scrubUrls(value)
            }
        }
        value is Map<*, *> -> scrubMap(
            depth + 1,
            value.mapNotNull { entry ->
                val innerKey = entry.key as? String ?: return@mapNotNull null
                // Entries with non-String keys are dropped, and null values become "<redacted>".
                innerKey to (entry.value ?: "<redacted>")
            }.toMap()
        )
        // List items keep the parent key, so a "url" key strips every string item. Null items
        // become empty strings.
        value is List<*> -> value.map { item -> scrubValue(depth + 1, key, item ?: "") }
        // Boxed numbers and booleans pass through unchanged; any other type, such as Char, is
        // redacted.
        value is Boolean || value is Int || value is Long || value is Short || value is Byte || value is Double || value is Float -> value
        else -> "<redacted>"
    }

    /**
     * Only the query and fragment of each http(s) URL are removed; the surrounding text is left
     * unchanged.
     */
    private fun scrubUrls(input: String): String = urlPattern.replace(input) { matchResult ->
        matchResult.value.substringBefore('?').substringBefore('#')
    }
}
