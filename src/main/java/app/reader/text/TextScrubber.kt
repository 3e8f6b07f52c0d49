/*
 * Replaces identifiers, credentials, addresses, paths and long CJK passages in free text with tags
 * carrying the hook's output. It adds a count per kind to the given SelectionStore. scrub
 * truncates first, then runs each pattern in a fixed order over one TextRewriter, so each step
 * sees the text left by the steps before it. Ids taken from uid and resource pairs are stored in
 * knownIds, whose cache drives a pass over their bare occurrences in this and later calls.
 */
package app.reader.text

import app.shelf2.SelectionStore

/**
 * hook turns each sensitive substring into the text placed inside a tag. A maxLength of zero or
 * below disables truncation, and knownIds keeps its cache across calls.
 */
class TextScrubber(
    val hook: (String) -> String,
    val maxLength: Int = 512,
    val knownIds: KnownIdRegistry = KnownIdRegistry(),
) {
    companion object {
        val REPORT_KEYS =
            listOf(
                "UA_LINE",
                "URL",
                "BEARER_OR_JWT",
                "UID_KV",
                "RESOURCE_KV",
                "EMAIL",
                "BOOK_PATH",
                "OPAQUE_TOKEN",
                "IP",
                "PHONE_OR_ID",
                "KNOWN_ID",
                "CJK_TEXT",
            )
        /**
         * Matches the tags this class emits, except a tag whose body is 11 or more digits followed
         * by >, which this step does not keep.
         */
        val TAG_PATTERN = Regex("<(?:token|ip|email)>|<(?:email|uid|num|ua|h|cjk):(?!\\d{11,}>)[A-Za-z0-9_\\-]+>")
        val CJK_PATTERN = Regex("[\u4E00-\u9FFF\u3400-\u4DBF]+")
        val USER_AGENT_PATTERN =
            Regex(
                "^(user-agent[ \\t]*:[ \\t]*)([^\\r\\n]+)",
                setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE),
            )
        val URL_PATTERN = Regex("\\b[A-Za-z][A-Za-z0-9+.\\-]*://[^\\s<>\"'\\\\^`{|}]*[^\\s<>\"'\\\\^`{|}.,;:!?)\\]}]")
        val SCHEME_URI_PATTERN =
            Regex(
                "\\b(?:${WebRoutes.appIds.joinToString("|")}):(?!//)" +
                    "[^\\s<>\"'\\\\^`{|}]*[^\\s<>\"'\\\\^`{|}.,;:!?)\\]}]",
                RegexOption.IGNORE_CASE,
            )
        val BEARER_PATTERN =
            Regex("(?i:\\bbearer)[ \\t]+[A-Za-z0-9\\-._~+/=]+|\\beyJ[A-Za-z0-9_=+/\\-]*(?:\\.[A-Za-z0-9_=+/\\-]*)*")
        val USER_ID_PATTERN =
            Regex(
                "\\b(user_?id|uid|account_?id)[ \\t]*[:=][ \\t]*([A-Za-z0-9_@.+\\-]+)",
                RegexOption.IGNORE_CASE,
            )
        /**
         * Group 1 keeps the key and separator, full-width colon included. Group 2 is either an
         * ASCII value not ending in a period or a CJK-led run. In "book_id=abc." only "abc" is
         * hashed.
         */
        val RESOURCE_PATTERN =
            Regex(
                "(?<![A-Za-z0-9_])" +
                    "((?:[A-Za-z_]*?(?:resource|product|item|book)_?id|res_?id|rid" +
                    "|[A-Za-z_]*?href|(?:chapter|page)_?path)[ \\t]*[:=：][ \\t]*)" +
                    "([A-Za-z0-9_@+\\-/#%~.]*[A-Za-z0-9_@+\\-/#%~]" +
                    "|[\u4E00-\u9FFF\u3400-\u4DBF（）][^ \\t\\n\\x0B\\f\\r,;\"'<>()\\[\\]{}|=：，；、。]*)",
                RegexOption.IGNORE_CASE,
            )
        val RESOURCE_KEY_PATTERN =
            Regex("(?:resource_?id|book_?id|res_?id|rid)[ \\t]*[:=：][ \\t]*$", RegexOption.IGNORE_CASE)
        /**
         * Group 1 holds an html, htm or xhtml path with an optional fragment. Groups 2 and 3 split
         * an epub or epub.zip name into stem and extension.
         */
        val BOOK_PATH_PATTERN =
            Regex(
                "(?<![A-Za-z0-9_\\-.%~+\u4E00-\u9FFF\u3400-\u4DBF（）/])" +
                    "(/?(?:[A-Za-z0-9_\\-.%~+\u4E00-\u9FFF\u3400-\u4DBF（）]+/)*" +
                    "[A-Za-z0-9_\\-.%~+\u4E00-\u9FFF\u3400-\u4DBF（）]+\\.(?:xhtml|html?)" +
                    "(?:#[A-Za-z0-9_\\-.%~]*)?)(?![A-Za-z0-9_])" +
                    "|(?<![A-Za-z0-9_\\-%~+\u4E00-\u9FFF\u3400-\u4DBF（）])" +
                    "([A-Za-z0-9_\\-%~+\u4E00-\u9FFF\u3400-\u4DBF（）]+)" +
                    "(\\.epub(?:\\.zip)?)(?![A-Za-z0-9_])",
                RegexOption.IGNORE_CASE,
            )
        val ID_TOKEN_PATTERN = Regex("[A-Za-z0-9_\\-]+")
        val EMAIL_PATTERN = Regex("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}")
        val HASHED_TOKEN_PATTERN = Regex("(?<![A-Za-z0-9_])(?:qr_|qc_|ac_)[0-9a-f]{64}(?![A-Za-z0-9_])")
        val HEX_PATTERN = Regex("\\b[0-9A-Fa-f]{16,}\\b")
        val TRACE_ID_PATTERN =
            Regex(
                "(?<![A-Za-z0-9+/=_\\-])trace_id=[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-" +
                    "[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}(?![A-Za-z0-9+/=_\\-])",
            )
        val LONG_TOKEN_PATTERN = Regex("[A-Za-z0-9+/=_\\-]{20,}")
        val IPV4_PATTERN =
            Regex(
                "(?<![\\d.])(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(?![\\d.])",
            )
        /**
         * Matches three to eight colon-separated groups; the filter in scrub decides which of them
         * are addresses.
         */
        val IPV6_PATTERN =
            Regex(
                "(?<![0-9A-Fa-f:.])[0-9A-Fa-f]{0,4}(?::[0-9A-Fa-f]{0,4}){2,7}" +
                    "(?![0-9A-Fa-f:.])",
            )
        val PHONE_PATTERN = Regex("(?<!\\d)\\d{11,}(?!\\d)")
    }

    fun scrub(
        report: SelectionStore,
        text: String,
    ): String {
        var current = text
        if (current.isBlank()) return current
        // Truncation happens before any pattern runs. With maxLength 512, a 600-character text is
        // cut to 512 characters plus an ellipsis, and only that is scanned.
        if (maxLength > 0 && current.length > maxLength) {
            report.flag("TRUNCATED")
            current = "${current.take(maxLength)}…"
        }
        val rewriter = TextRewriter(current)
        // Placeholder tags that are already in the text stay as they are.
        rewriter.replaceAllMatches(TAG_PATTERN) { it.value }
        // Group 1 keeps the header name as written; only the value is passed to hook.
        val uaCount =
            rewriter.replaceAllMatches(USER_AGENT_PATTERN) { match ->
                "${match.groupValues[1]}<ua:${hook(match.groupValues[2])}>"
            }
        report.add(uaCount, "UA_LINE")
        rewriter.replaceAllMatches(URL_PATTERN) { match ->
            report.add(1, "URL")
            "<h:${hook(match.value)}>"
        }
        rewriter.replaceAllMatches(SCHEME_URI_PATTERN) { match ->
            report.add(1, "URL")
            "<h:${hook(match.value)}>"
        }
        val bearerCount = rewriter.replaceAllMatches(BEARER_PATTERN) { "<token>" }
        report.add(bearerCount, "BEARER_OR_JWT")
        // The id is registered before hashing, so its later bare occurrences can be hashed by the
        // known-id step. The separator is rewritten, so "uid: ab12" becomes "uid=<uid:…>".
        val userCount =
            rewriter.replaceAllMatches(USER_ID_PATTERN) { match ->
                knownIds.register(match.groupValues[2])
                "${match.groupValues[1]}=<uid:${hook(match.groupValues[2])}>"
            }
        report.add(userCount, "UID_KV")
        // Unlike the uid step, the original key and separator are kept from group 1.
        val resourceCount =
            rewriter.replaceAllMatches(RESOURCE_PATTERN) { match ->
                knownIds.register(match.groupValues[2])
                "${match.groupValues[1]}<h:${hook(match.groupValues[2])}>"
            }
        report.add(resourceCount, "RESOURCE_KV")
        val emailCount = rewriter.replaceAllMatches(EMAIL_PATTERN) { match -> "<email:${hook(match.value)}>" }
        report.add(emailCount, "EMAIL")
        // A non-empty group 3 means the epub branch matched, so only the stem is hashed and the
        // extension stays visible.
        val pathCount =
            rewriter.replaceAllMatches(BOOK_PATH_PATTERN) { match ->
                if (match.groupValues[3].isNotEmpty()) {
                    "<h:${hook(match.groupValues[2])}>${match.groupValues[3]}"
                } else {
                    "<h:${hook(match.groupValues[1])}>"
                }
            }
        report.add(pathCount, "BOOK_PATH")
        // Trace ids are kept so that the opaque token patterns below leave them alone.
        rewriter.replaceAllMatches(TRACE_ID_PATTERN) { match -> match.value }
        var stringCount = 0
        stringCount += rewriter.replaceAllMatches(HASHED_TOKEN_PATTERN) { "<token>" }
        stringCount += rewriter.replaceAllMatches(HEX_PATTERN) { "<token>" }
        // Only long runs that contain a digit are replaced, so long plain words survive.
        stringCount +=
            rewriter.replaceMatchesTransformed(LONG_TOKEN_PATTERN, { match ->
                match.value.any(Char::isDigit)
            }) { "<token>" }
        report.add(stringCount, "OPAQUE_TOKEN")
        val ipv4Count =
            rewriter.replaceMatchesTransformed(IPV4_PATTERN, { match ->
                match.groupValues.drop(1).all { it.toInt() <= 255 }
            }) { "<ip>" }
        // A match needs a non-colon character and either :: or exactly seven colons, so a time
        // such as "12:30:45" is left alone.
        val ipv6Count =
            rewriter.replaceMatchesTransformed(IPV6_PATTERN, { match ->
                match.value.any { it != ':' } && ("::" in match.value || match.value.count { it == ':' } == 7)
            }) { "<ip>" }
        report.add(ipv6Count + ipv4Count, "IP")
        val phoneCount = rewriter.replaceAllMatches(PHONE_PATTERN) { match -> "<num:${hook(match.value)}>" }
        report.add(phoneCount, "PHONE_OR_ID")
        // With an empty cache the known-id step is skipped entirely.
        val knownIdCount =
            if (knownIds.cache.isEmpty()) {
                0
            } else {
                // Tokens matching ID_TOKEN_PATTERN are looked up in the cache exactly, case
                // included.
                val tokenCount =
                    rewriter.replaceMatchesTransformed(ID_TOKEN_PATTERN, { match ->
                        knownIds.cache.containsKey(match.value)
                    }) { "<h:${hook(it.value)}>" }
                // Ids that ID_TOKEN_PATTERN cannot match go into one combined pattern, rebuilt when the cache changed.
                if (knownIds.dirty) {
                    // Longest first, so with "ab.c" and "ab.cd" the alternation tries "ab.cd"
                    // before its prefix.
                    val ids =
                        knownIds.cache.keys
                            .filter { !JsonEncoder.isSimpleKey(it) }
                            .sortedByDescending { it.length }
                    // The pattern is null when the filter leaves no id, and then only the token
                    // lookup runs.
                    knownIds.knownIdPattern =
                        if (ids.isEmpty()) null else Regex(ids.joinToString("|") { Regex.escape(it) })
                    knownIds.dirty = false
                }
                val pattern = knownIds.knownIdPattern
                tokenCount + (if (pattern != null) rewriter.replaceAllMatches(pattern) { "<h:${hook(it.value)}>" } else 0)
            }
        report.add(knownIdCount, "KNOWN_ID")
        val registered = rewriter.text
        // Counts run over the text as rewritten so far, so earlier tags add to the visible length.
        // At least 24 CJK characters are also needed: 30 CJK characters of 50 visible gives 3000 ≥
        // 2500 and is hashed, while 30 of 70 gives 3000 < 3500 and is kept.
        var cjkLength = 0
        var visibleLength = 0
        for (char in registered) {
            if (char.isWhitespace()) continue
            visibleLength++
            if (char in '\u4E00'..'\u9FFF' || char in '\u3400'..'\u4DBF') cjkLength++
        }
        // CJK runs are hashed only when they make up at least half of the non-whitespace text.
        val cjkCount = if (cjkLength >= 24 && cjkLength * 100 >= visibleLength * 50) rewriter.replaceAllMatches(CJK_PATTERN) { "<cjk:${hook(it.value)}>" } else 0
        report.add(cjkCount, "CJK_TEXT")
        return rewriter.text
    }
}
