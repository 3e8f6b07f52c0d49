/*
 * Strips query strings, fragments and secret-keyed entries from Sentry events, breadcrumbs and
 * transactions, changing them in place. scrubEvent handles the request, breadcrumbs, extras and
 * tags shared by every SentryBaseEvent; scrubBaseEvent and scrubTrace call it first, then clean
 * fields specific to error events or transactions. Maps go through scrubMap and scrubValue, which
 * drop keys by name and recurse into nested maps and lists, while free text goes through
 * scrubUrls. scrubTrace may return a different object or null, so its caller must use the returned
 * value.
 */
package app.scrub

import io.sentry.Breadcrumb as e_2
import io.sentry.SentryEvent as l4_2
import io.sentry.SentryOptions as m5_2
import io.sentry.protocol.SentryTransaction as a0_2
import io.sentry.protocol.SentrySpan as w_2
import io.sentry.JsonSerializer as y1_2
import io.sentry.SentryBaseEvent as y3_2
import java.io.StringReader
import java.io.StringWriter
import java.util.HashMap
import java.util.LinkedHashMap
import io.sentry.util.CollectionUtils as ConcurrentMapUtils

internal object EventScrubber {
    /**
     * Matching stops at whitespace, angle brackets or a quote, so when scrubTrace applies it to
     * serialized JSON a match never runs past the closing quote of one string.
     */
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
    /**
     * For example "X-WS-Token" normalizes to "xwstoken" and is sensitive, whereas queryKeys are
     * matched after lowercasing only, so "query-string" does not match there.
     */
    private fun isSensitiveKey(key: String): Boolean {
        val normalized = key.lowercase().replace("-", "").replace("_", "")
        return normalized in secretKeys
    }

    fun scrubEvent(event: y3_2) {
        val request = event.request
        if (request != null) {
            request.url = request.url
                ?.substringBefore('?')
                ?.substringBefore('#')
            request.queryString = null
            request.fragment = null
            request.data = null
            request.cookies = null
            request.headers = ConcurrentMapUtils.newConcurrentHashMap(
                request.headers
                    ?.filterKeys { !isSensitiveKey(it) }
                    ?.mapValues { scrubUrls(it.value) }
            )
            request.envs = ConcurrentMapUtils.newConcurrentHashMap(
                request.envs
                    ?.filterKeys { !isSensitiveKey(it) }
                    ?.mapValues { scrubUrls(it.value) }
            )
            // Unlike headers and envs, others also loses query and fragment keys.
            request.others = ConcurrentMapUtils.newConcurrentHashMap(
                request.others
                    ?.filterKeys { !isSensitiveKey(it) && it.lowercase() !in queryKeys }
                    ?.mapValues { scrubUrls(it.value) }
            )
            request.unknown = request.unknown?.let { scrubMap(0, it) }
        }
        for (breadcrumb in event.breadcrumbs ?: emptyList()) {
            scrubBreadcrumb(breadcrumb)
        }
        event.setExtras(event.extras?.let { scrubMap(0, it) }?.let { HashMap(it) })
        event.setTags(
            event.tags
                ?.filterKeys { !isSensitiveKey(it) && it.lowercase() !in queryKeys }
                ?.mapValues { scrubUrls(it.value) }
        )
    }

    fun scrubBreadcrumb(breadcrumb: e_2) {
        val scrubbedData = scrubMap(0, breadcrumb.data)
        // scrubbedData is built before the live map is emptied; the keys are copied to a list so
        // removal does not modify the map being iterated, and the scrubbed entries are then
        // written back through setData.
        breadcrumb.data.keys.toList().forEach { key -> if (key != null) breadcrumb.data.remove(key) }
        scrubbedData.forEach { (key, value) -> breadcrumb.setData(key, value) }
        breadcrumb.message = breadcrumb.message?.let { scrubUrls(it) }
        breadcrumb.unknown = breadcrumb.unknown?.let { scrubMap(0, it) }
    }

    /**
     * After the shared handling, it also scrubs URLs in exception values, the message text and its
     * parameters, and the transaction name.
     */
    fun scrubBaseEvent(event: l4_2) {
        scrubEvent(event)
        event.exceptions?.forEach { item ->
            item.value = item.value?.let { scrubUrls(it) }
        }
        event.message?.let { exception ->
            exception.formatted = exception.formatted?.let { scrubUrls(it) }
            exception.message = exception.message?.let { scrubUrls(it) }
            exception.params = exception.params?.map { scrubUrls(it) }?.let { ArrayList(it) }
        }
        event.transaction = event.transaction?.let { scrubUrls(it) }
        event.unknown = event.unknown?.let { scrubMap(0, it) }
    }

    fun scrubTrace(trace: a0_2): a0_2? {
        scrubEvent(trace)
        // Each span is replaced by a new SentrySpan keeping ids, timestamps, op, status, origin
        // and measurements, with only description, tags, data and unknown scrubbed.
        trace.spans.indices.forEach { index ->
            trace.spans[index] = trace.spans[index].let { span ->
                val startTimestamp = span.startTimestamp
                val timestamp = span.timestamp
                val traceId = span.traceId
                val spanId = span.spanId
                val parentSpanId = span.parentSpanId
                val op = span.op
                val scrubbed = w_2(
                    startTimestamp,
                    timestamp,
                    traceId,
                    spanId,
                    parentSpanId,
                    op,
                    span.description?.let { scrubUrls(it) },
                    span.status,
                    span.origin,
                    span.tags.mapValues { scrubUrls(it.value) },
                    span.measurements,
                    span.data?.let { scrubMap(0, it) }
                )
                // unknown is copied onto the rebuilt span separately, after the constructor call.
                scrubbed.unknown = span.unknown?.let { scrubMap(0, it) }
                scrubbed
            }
        }
        trace.unknown = trace.unknown?.let { scrubMap(0, it) }
        // The JSON pass is triggered by the transaction name alone; if scrubUrls leaves it
        // unchanged, trace is returned as modified above, otherwise the result is a freshly parsed
        // object rather than trace.
        trace.transaction?.let { transaction ->
            if (scrubUrls(transaction) != transaction) {
                // Round-trip through JSON so URLs in every field get scrubbed; null on failure
                return runCatching {
                    val serializer = y1_2(m5_2())
                    val writer = StringWriter()
                    serializer.serialize(trace, writer)
                    val json = scrubUrls(writer.toString())
                    serializer.deserialize(StringReader(json), a0_2::class.java) as a0_2
                }.getOrNull()
            }
        }
        return trace
    }

    private fun scrubMap(
        depth: Int,
        map: Map<String, Any?>
    ): LinkedHashMap<String, Any?> {
        // The remaining keys keep their original order in the returned LinkedHashMap.
        val filtered = map
            .filterKeys { key -> key.lowercase() !in queryKeys && !isSensitiveKey(key) }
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
        // Depth is 0 for a map's top-level values and rises by one per nested map or list, so
        // anything reached after 16 levels becomes "<redacted>".
        depth >= 16 -> "<redacted>"
        value is String -> {
            // Under a key containing "url", such as "callbackUrl", the whole string is cut at its
            // first '?' or '#' even if it is not a full URL.
            if (key.lowercase().contains("url")) {
                value.substringBefore('?').substringBefore('#')
            } else {
                scrubUrls(value)
            }
        }
        // Entries with non-String keys are discarded and null values become "<redacted>" before
        // the nested map is filtered one level deeper.
        value is Map<*, *> -> scrubMap(
            depth + 1,
            value.mapNotNull { entry ->
                val innerKey = entry.key as? String ?: return@mapNotNull null
                innerKey to (entry.value ?: "<redacted>")
            }.toMap()
        )
        // List items keep the parent key, so every string in a list under a "url" key is cut the
        // same way.
        value is List<*> -> value.map { item -> scrubValue(depth + 1, key, item ?: "") }
        // Boxed primitives pass through unchanged; anything else, such as a Set, is redacted.
        value is Boolean || value is Int || value is Long || value is Short || value is Byte || value is Double || value is Float -> value
        else -> "<redacted>"
    }

    private fun scrubUrls(input: String): String = urlPattern.replace(input) { matchResult ->
        matchResult.value.substringBefore('?').substringBefore('#')
    }
}
