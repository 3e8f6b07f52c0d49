package app.reader.text

import com.pelnetec.talnenia.ui.reader.readium.ListSizeMatch
import app.shelf2.SelectionStore
import app.cursor.CursorColumns
import java.util.Locale

object UrlSanitizer {

    @JvmField
    val emailRegex = Regex("")

    @JvmField
    val tokenRegex = Regex("")

    /**
     * maxLen of zero or less turns off both length caps. Query values are always dropped; for
     * example, "x=1&y=2&x=3" becomes "x&y".
     */
    @JvmStatic
    fun normalizeUrl(raw: String, report: SelectionStore, maxLen: Int): String {
        report.mark("URL")
        var url = raw
        val hasSuffix = raw.endsWith("")
        if (hasSuffix) url = raw.removeSuffix("")
        // Measured before the fragment is removed; the result feeds the final branch choice.
        val truncated = maxLen > 0 && url.length > maxLen
        if (truncated) url = url.take(maxLen)
        val hashAt = url.indexOf('#')
        if (hashAt >= 0) url = url.substring(0, hashAt)

        // Splits at the first '?': scheme holds everything before it and query holds everything
        // after it.
        val qAt = url.indexOf('?')
        var scheme = if (qAt >= 0) url.substring(0, qAt) else url
        var query = if (qAt >= 0) url.substring(qAt + 1) else ""

        // Only a scheme whose name passes isValidScheme at index > 0 is sanitized here, and a
        // protocol-relative "//host" is handled next; anything else, such as "mailto:x" or a
        // relative path, keeps its non-query part untouched.
        val schemeEnd = scheme.indexOf("://")
        if (schemeEnd > 0 && isValidScheme(scheme.substring(0, schemeEnd))) {
            val origin = scheme.substring(0, schemeEnd + 3)
            val rest = scheme.substring(schemeEnd + 3)
            scheme = origin + sanitizePath(report, rest)
        } else if (scheme.startsWith("//")) {
            scheme = "//" + sanitizePath(report, scheme.substring(2))
        }

        // LinkedHashSet drops repeated keys but keeps first-seen order; empty pairs and pairs with
        // an empty key such as "=v" are skipped entirely.
        if (query.isNotEmpty()) {
            val kept = LinkedHashSet<String>()
            for (p in query.split(*charArrayOf('&'))) {
                if (p.isEmpty()) continue
                val eq = p.indexOf('=')
                val key = if (eq >= 0) p.substring(0, eq) else p
                if (key.isEmpty()) continue
                val safeKey = if (key.length > 32 ||
                    key.contains('@') || key.contains("://")) "" else key
                kept.add(safeKey)
            }
            query = kept.joinToString("&")
        }
        if (query.isNotEmpty()) scheme = "$scheme?$query"

        // A second cap is needed because sanitizing can lengthen the text, for example by adding
        // "<userinfo>@".
        val limited = if (maxLen > 0 && scheme.length > maxLen) scheme.take(maxLen) else scheme
        return if (!truncated && !hasSuffix && limited.length >= scheme.length) {
            limited
        } else {
            limited + ""
        }
    }

    /**
     * Dash indices of a canonical 36-char UUID laid out 8-4-4-4-12, as in
     * "123e4567-e89b-12d3-a456-426614174000".
     */
    @JvmField
    val dashPositions = setOf(8, 13, 18, 23)

    @JvmStatic
    fun isHexDigit(c: Char): Boolean =
        c in '0'..'9' || c in 'a'..'f' || c in 'A'..'F'

    /**
     * With logicOnly true, a URL that matches neither an app scheme in WebRoutes.appIds nor a host
     * in WebRoutes.domains is returned unchanged. Otherwise everything before the path and the
     * query string is kept and only id-like path segments are rewritten.
     */
    @JvmStatic
    fun redactUrl(
        value: String,
        redactIdFn: (String) -> String,
        audit: SelectionStore,
        logicOnly: Boolean,
    ): String {
        var original = value
        val hasDash = original.endsWith("")
        if (hasDash) original = original.removeSuffix("")
        val queryStart = original.indexOf('?')
        val withoutQuery = if (queryStart >= 0) original.take(queryStart) else original

        // Ends up as the index where the path begins when an allowlist matches, or -1 when none
        // does; return@run exits early on the first match.
        var path = -1
        run {
            // For an allowlisted app scheme such as "app:x/y", the path starts right after the
            // colon; c > 0 rules out a leading colon.
            val c = withoutQuery.indexOf(':')
            if (c > 0 && isValidScheme(withoutQuery.take(c)) &&
                withoutQuery.take(c).lowercase(Locale.ROOT) in WebRoutes.appIds) {
                path = c + 1
                return@run
            }
            val a = authorityStart(withoutQuery)
            if (a >= 0) {
                var slash = withoutQuery.indexOf('/', a)
                if (slash < 0) slash = withoutQuery.length
                val authority = withoutQuery.substring(a, slash)
                val host = authority.substringAfterLast('@', authority).substringBefore(':')
                if ((WebRoutes.domains as Set<String>).any { host.equals(it, ignoreCase = true) }) {
                    path = slash
                    return@run
                }
            }
            path = -1 // no allowlist match
        }
        if (path < 0 && logicOnly) return value

        var cutAt = path
        // Without an allowlist match the path begins at the first '/' after the authority; with no
        // authority the whole string is treated as path (cutAt 0).
        if (cutAt < 0) {
            val a = authorityStart(withoutQuery)
            cutAt = if (a < 0) 0
                    else withoutQuery.indexOf('/', a).let { if (it < 0) withoutQuery.length else it }
        }
        val pathPart = withoutQuery.substring(cutAt)
        val segs = pathPart.split(*charArrayOf('/'))

        // A template matches when it has the same count of non-empty segments and each literal
        // entry equals its segment; minByOrNull prefers the fewest "{...}" placeholders. For
        // "/users/42", the template ["users","{id}"] beats ["{a}","{b}"], so only "42" is
        // sensitive.
        val sensitive: Set<Int> = if (path >= 0) {
            segs.indices.filter { segs[it].isNotEmpty() }.let { idx ->
                val nonEmpty = idx.map { segs[it] }
                // Placeholder positions of the most specific matching route, or null if none matches
                val best: Set<Int>? = if (nonEmpty.isEmpty()) emptySet()
                else (WebRoutes.paths as List<List<String>>).asSequence()
                    .filter { t ->
                        t.size == nonEmpty.size &&
                            t.indices.all { k -> t[k].startsWith("{") || t[k] == nonEmpty[k] }
                    }
                    .map { t -> t.indices.filter { k -> t[k].startsWith("{") }.toSet() }
                    .minByOrNull { it.size }
                val s = HashSet<Int>()
                // pos counts only non-empty segments while i indexes segs, so empty pieces from a
                // leading or doubled '/' do not shift matches: in ["","users","42"], pos 1 maps to
                // i 2.
                idx.forEachIndexed { pos, i ->
                    val contains = if (best != null) pos in best
                                   else segs[i] !in WebRoutes.publicPaths
                    if (contains) s.add(i)
                }
                s
            }
        } else {
            var allow: Set<Int>? = null
            // A trailing slash is ignored so that "/a/b/" can match the same templates as "/a/b";
            // the first fully matching ApiRoutes template wins, so list order matters.
            val trimmed = if (segs.size > 1 && segs.last().isEmpty()) segs.dropLast(1) else segs
            for (template in (ApiRoutes.routes as List<List<String>>).asSequence().filter { ListSizeMatch(1, trimmed).invoke(it) as Boolean }) {
                val s = LinkedHashSet<Int>()
                var ok = true
                for ((i, t) in template.withIndex()) {
                    if (t.startsWith("{")) s.add(i) else if (t != trimmed[i]) { ok = false; break }
                }
                if (ok) {
                    allow = s
                    break
                }
            }
            allow
                ?: run {
                    // Fall back to shape heuristics: numeric ids, long hex strings and UUIDs
                    val s = HashSet<Int>()
                    for (i in segs.indices) {
                        val seg = segs[i]
                        val isSensitive = when {
                            seg.isEmpty() -> false
                            // For example, "42" and "deadbeefdeadbeef" are sensitive, while "abc"
                            // and a 15-char hex string are not.
                            seg.all { it in '0'..'9' } -> true
                            seg.length >= 16 && seg.all { isHexDigit(it) } -> true
                            seg.length == 36 -> seg.indices.all { k ->
                                if (k in dashPositions) seg[k] == '-' else isHexDigit(seg[k])
                            }
                            else -> false
                        }
                        if (isSensitive) s.add(i)
                    }
                    s
                }
        }

        // Segments that are "*" from probe starring or already wrapped in "<...>" are skipped, so
        // running the method again does not re-redact them.
        var replaced = 0
        val out = segs.mapIndexed { i, seg ->
            if (i in sensitive && seg != "*" &&
                !(seg.startsWith("<") &&
                    seg.endsWith(">"))
            ) {
                replaced++
                com.google.android.gms.internal.play_billing.g0_2.j(redactIdFn(seg), "", ">")
            }
            else seg
        }
        // Records one audit tag per call, however many segments were replaced.
        if (replaced > 0) {
            audit.mark("URL_ID_HASH")
        }
        // The query is appended as it was, including its '?'.
        val rest = if (queryStart >= 0) original.substring(queryStart) else ""
        val result = withoutQuery.substring(0, cutAt) + out.joinToString("/") + rest
        return if (hasDash) CursorColumns.concat(result, "") else result
    }

    @JvmStatic
    fun authorityStart(scheme: String): Int {
        val p = scheme.indexOf("://")
        if (p > 0 && isValidScheme(scheme.substring(0, p))) return p + 3
        if (scheme.startsWith("//")) return 2
        return -1
    }

    @JvmStatic
    fun sanitizePath(audit: SelectionStore, input: String): String {
        val slashAt = input.indexOf('/')
        val originRaw = if (slashAt >= 0) input.substring(0, slashAt) else input
        var path = if (slashAt >= 0) input.substring(slashAt) else ""

        val at = originRaw.lastIndexOf('@')
        val host = if (at >= 0) originRaw.substring(at + 1) else originRaw
        val origin = if (at >= 0) "<userinfo>@" + host else host

        if (path.isNotEmpty()) {
            // The email pattern runs only when the path contains '@'.
            if (path.contains('@')) path = emailRegex.replace(path, "<email>")
            if (path.contains("")) {
                path = tokenRegex.replace(path, "<token>")
            }
        }
        if (host.isNotEmpty()) {
            val hostLower = host.lowercase(Locale.ROOT)
            // The match is a substring test on the lowercased host against probePrefixes.
            val isProbeHost = probePrefixes.any { hostLower.contains(it) }
            if (isProbeHost) {
                val segs = path.split(*charArrayOf('/'))
                val nonEmpty = segs.count { it.isNotEmpty() }
                // With at most one non-empty segment there is nothing to star, so the path is kept
                // as it is.
                if (nonEmpty - 1 <= 0) return CursorColumns.concat(origin, path)
                audit.mark("URL_PROBE_PATH")
                var lastContent = -1
                for (i in segs.indices.reversed()) {
                    if (segs[i].isNotEmpty()) { lastContent = i; break }
                }
                val out = segs.mapIndexed { i, seg ->
                    if (i != lastContent && seg.isNotEmpty()) "*" else seg
                }.joinToString("/")
                return CursorColumns.concat(origin, out)
            }
        }
        return CursorColumns.concat(origin, path)
    }

    @JvmField
    val probePrefixes: List<String> = listOf("wdprobe")

    /**
     * The first char must be a letter, and the rest may be letters, digits, '+', '-' or '.'.
     * "svn+ssh" passes, while "1http" and "" fail; isLetter also accepts non-ASCII letters.
     */
    @JvmStatic
    fun isValidScheme(s: String): Boolean {
        if (s.isEmpty() || !s[0].isLetter()) return false
        for (c in s) if (!c.isLetterOrDigit() && c != '+' && c != '-' && c != '.') return false
        return true
    }
}
