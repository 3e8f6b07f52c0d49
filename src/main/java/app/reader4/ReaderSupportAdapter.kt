/*
 * Adapts one untyped delegate to several unrelated roles: keyword matching, a streaming JSON-lines
 * export with per-field sanitizing, idle connection cleanup, a component factory lookup, an
 * annotation argument visitor and a search-result callback. The constructor chosen decides what
 * the delegate holds, and each method casts it to the type it needs. A method called on an adapter
 * built for another role fails with a ClassCastException. The export path reads bytes, splits them
 * into lines, parses and range-checks each row, cleans each field, then writes the result and
 * keeps counters for the returned stats.
 */
package app.reader4

import app.cache.LruCache
import app.callbacks.ResultCallback
import app.export.ExportJson
import app.export.ExportSanitizer
import app.export.FieldAction
import app.export.FieldPolicies
import app.reader.text.TextScrubber
import app.export.ThreadIdRedactor
import app.export.TimeRange
import app.reader.text.UrlSanitizer
import app.export.model.ExportStats
import app.export.report.ExportReporter
import app.firebase.component.FirebaseComponentFactory
import app.firebase.core.FirebaseAppHandle
import app.firebase.holder.FirebaseAppHolder
import app.json.JsonNullNode
import app.json.JsonPrimitiveNode
import app.json.reader.JsonTextReader
import app.lookup.IndexedLookup
import app.lookup.LookupEntry
import app.meta.collect.ArrayValueCollector
import app.meta.literal.ClassLiteral
import app.meta.name.SymbolId
import app.meta.name.SymbolName
import app.meta.visitor.ArgumentVisitor
import app.meta.visitor.ArrayArgumentVisitor
import app.net.concurrent.TaskQueue
import app.net.concurrent.TaskRunner
import app.net.connection.ConnectionPool
import app.net.connection.PooledConnection
import app.net.util.SocketUtils
import app.provider.ValueProvider
import app.search.SearchHistoryItem
import com.pelnetec.talnenia.ui.read.search.BookSearchActivity
import java.io.IOException
import java.net.Socket
import java.util.ArrayDeque
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.regex.Pattern
import java.util.zip.CheckedOutputStream
import org.readium.r2.shared.util.zip.compress.archivers.zip.w_2

class ReaderSupportAdapter : ValueProvider, ResultCallback, IndexedLookup, ArgumentVisitor {
    /**
     * Shared by every method; its runtime type must match the method called, for example a Regex
     * for matchesHtml and indexOfMatch, or an ExportSanitizer for exportRows.
     */
    @JvmField
    var delegate: Any? = null

    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    /**
     * Each keyword is quoted, so regex metacharacters match literally, and the keywords are joined
     * as alternatives matched case-insensitively: keywords "a.b" and "c" match "A.B" or "c" but
     * not "axb".
     */
    constructor(vararg keywords: String) {
        delegate = Regex(keywords.map { Pattern.quote(it) }.joinToString("|"), RegexOption.IGNORE_CASE)
    }

    /**
     * Kind 6 builds a connection pool on the shared task runner, kind 8 an LruCache, and any other
     * value an empty ArrayDeque.
     */
    constructor(kind: Int) {
        when (kind) {
            6 -> {
                val pool = ConnectionPool(TaskRunner.INSTANCE)
                delegate = pool
                return
            }
            8 -> {
                delegate = LruCache(500L)
                return
            }
            else -> {
                delegate = ArrayDeque<Any?>()
                return
            }
        }
    }

    constructor()

    fun matchesHtml(html: String): Boolean = (delegate as Regex).containsMatchIn(html)

    // Streams newline-delimited JSON rows up to byteLimit, writing sanitized rows inside the time range to out.
    @Throws(IOException::class)
    fun exportRows(
        input: w_2,
        byteLimit: Long,
        range: TimeRange,
        out: CheckedOutputStream,
        reporter: ExportReporter
    ): ExportStats {
        // Both range ends are inclusive for the row filter below.
        val end = range.end
        val start = range.start
        // A negative byte budget or a reversed range is rejected before any input is read.
        if (byteLimit < 0L || start > end) {
            throw IllegalArgumentException("\u5bfc\u51fa\u5b57\u8282\u8fb9\u754c\u6216\u65f6\u95f4\u8303\u56f4\u975e\u6cd5")
        }
        // Holds the current line; lines longer than 8192 bytes are not stored but marked as
        // overflowing.
        val buffer = ByteArray(8192)
        val chunk = ByteArray(8192)
        var rowsExported = 0L
        var totalBytesRead = 0L
        var rowsSkipped = 0L
        // Set once a line fills the buffer, so the rest of that line is dropped up to its newline.
        var isOverflowing = false
        var bufferPos = 0
        var minTs: Long? = null
        var maxTs: Long? = null
        while (totalBytesRead < byteLimit) {
            // Each read asks for at most the bytes left in the budget, so totalBytesRead never
            // passes byteLimit: with a limit of 10000, the first read asks for 8192 bytes and the
            // second for 1808.
            var read = input.read(chunk, 0, minOf(8192L, byteLimit - totalBytesRead).toInt())
            if (read < 0) {
                break
            }
            // A zero-length read falls back to a single-byte read, so the loop moves forward or
            // stops at end of stream.
            if (read == 0) {
                val single = input.read()
                if (single < 0) {
                    break
                }
                chunk[0] = single.toByte()
                read = 1
            }
            totalBytesRead += read.toLong()
            for (index in 0 until read) {
                val current = chunk[index]
                // A newline byte ends a row; the newline itself is never copied into the buffer.
                if (current == 10.toByte()) {
                    if (isOverflowing) {
                        rowsSkipped += 1L
                        reporter.record("EXPORT_OVERSIZED_ROW")
                    } else {
                        val line = String(buffer, 0, bufferPos, Charsets.UTF_8)
                        val parsed = try {
                            // A missing "ts" member makes the cast fail, and longValueExact throws
                            // for a fractional or out-of-range number, so a ts of 1.5 ends up as
                            // an invalid row rather than being rounded.
                            val row = JsonTextReader.parse(line).asObject()
                            val tsNode = row.members["ts"] as JsonPrimitiveNode
                            if (tsNode.value is Number) {
                                Pair(tsNode.asBigDecimal().longValueExact(), row)
                            } else {
                                null
                            }
                        } catch (e: RuntimeException) {
                            null
                        }
                        if (parsed == null) {
                            rowsSkipped += 1L
                            reporter.record("EXPORT_INVALID_ROW")
                        } else {
                            val ts = parsed.first
                            val row = parsed.second
                            // Rows outside the range are neither written nor counted as skipped.
                            if (ts <= end && start <= ts) {
                                val sanitizer = delegate as ExportSanitizer
                                // JSON nodes become plain values: null, Boolean, number or String.
                                val fields = row.members.entries.associate { entry ->
                                    val node = entry.value
                                    val plain: Any? = if (node is JsonNullNode) {
                                        null
                                    } else if (node is JsonPrimitiveNode) {
                                        if (node.asPrimitive().value is Boolean) {
                                            node.asBoolean()
                                        } else if (node.asPrimitive().value is Number) {
                                            node.asBigDecimal()
                                        } else {
                                            node.asString()
                                        }
                                    } else {
                                        node
                                    }
                                    entry.key to plain
                                }
                                val kept = LinkedHashMap<String, Any?>()
                                for ((key, value) in fields) {
                                    // A field is kept only if its key is "_trunc" or matches
                                    // KEY_PATTERN, its value is null, a String, a Boolean or a
                                    // finite number (infinity and NaN fail the comparison), and
                                    // its policy is not DROP; anything else is dropped and
                                    // reported.
                                    if ((key == "_trunc" || ExportSanitizer.KEY_PATTERN.matches(key)) &&
                                        (value == null || value is String || value is Boolean ||
                                            value is Number && Math.abs(value.toDouble()) <= Double.MAX_VALUE) &&
                                        FieldPolicies.POLICIES[key] != FieldAction.DROP
                                    ) {
                                        // Checked in order: null stays null, then tid and trace_id
                                        // have their own rules, then hashed keys and hashed kinds
                                        // are masked, and the rest is left as is or scrubbed as
                                        // text.
                                        val cleaned: Any? = when {
                                            value == null -> null
                                            key == "tid" && value is String -> {
                                                val redactor = sanitizer.threadRedactor
                                                val masker = redactor.masker
                                                // Group 1 is kept as a prefix and only group 2 is
                                                // masked; a value the pattern does not match is
                                                // masked whole.
                                                val match = ThreadIdRedactor.THREAD_ID_PATTERN.matchEntire(value)
                                                if (match == null) {
                                                    masker.mask(reporter, value)
                                                } else {
                                                    val threadPart = match.groupValues[2]
                                                    if (ThreadIdRedactor.PLAIN_THREAD_PATTERN.matches(threadPart)) {
                                                        value
                                                    } else {
                                                        val prefix = match.groupValues[1]
                                                        val masked = masker.mask(reporter, threadPart)
                                                        "$prefix/$masked"
                                                    }
                                                }
                                            }
                                            key == "trace_id" && value is String -> {
                                                // Trace ids in the expected format pass unchanged;
                                                // any other string is masked.
                                                if (ExportSanitizer.TRACE_ID_PATTERN.matches(value)) {
                                                    value
                                                } else {
                                                    sanitizer.mask(reporter, value)
                                                }
                                            }
                                            ExportSanitizer.HASHED_KEYS.contains(key) && value is String ->
                                                sanitizer.mask(reporter, value)
                                            ExportSanitizer.HASHED_KINDS.contains(FieldPolicies.kindOf(value, key)) ->
                                                sanitizer.mask(reporter, value.toString())
                                            else -> {
                                                val isString = value is String
                                                var keepAsIs = false
                                                // Enumerated "e_" fields keep values allowed for the row's event.
                                                if (isString && key.startsWith("e_", false)) {
                                                    // The allowed values are looked up by the row's
                                                    // "evt" field and then by the field key; if either
                                                    // level is missing the set is empty, so the value is
                                                    // scrubbed like other text.
                                                    val byKey = sanitizer.allowedEnumValues[fields["evt"]] as Map<*, *>?
                                                    val allowed = byKey?.get(key) as Set<*>? ?: emptySet<Any?>()
                                                    keepAsIs = allowed.contains(value)
                                                }
                                                // Non-string values such as booleans and numbers
                                                // pass unchanged here.
                                                if (keepAsIs || !isString) {
                                                    value
                                                } else {
                                                    val text = value as String
                                                    // URLs are normalized first and then sanitized with
                                                    // the sanitizer's URL rules; other text is scrubbed
                                                    // and then masked.
                                                    if (key == "url") {
                                                        val normalized = UrlSanitizer.normalize(text, reporter, 0)
                                                        UrlSanitizer.sanitize(normalized, sanitizer.urlRules, reporter, false)
                                                    } else {
                                                        sanitizer.textMasker.mask(reporter, TextScrubber.scrub(reporter, text))
                                                    }
                                                }
                                            }
                                        }
                                        kept[key] = cleaned
                                    } else {
                                        reporter.record("EXPORT_FIELD_DROP")
                                    }
                                }
                                // Fields are written in the row's original order, because kept is
                                // a LinkedHashMap filled while iterating the fields.
                                val rowBytes = ExportJson.encodeRow(kept).text.toByteArray(Charsets.UTF_8)
                                out.write(rowBytes)
                                out.write(10)
                                rowsExported += 1L
                                // Only exported rows update the timestamp bounds, so both stay
                                // null if no row is written.
                                val currentMin = minTs
                                minTs = if (currentMin != null) minOf(currentMin, ts) else ts
                                val currentMax = maxTs
                                maxTs = if (currentMax != null) maxOf(currentMax, ts) else ts
                            }
                        }
                    }
                    // Reset after every newline, whatever happened to the row, so the next line
                    // starts fresh.
                    isOverflowing = false
                    bufferPos = 0
                } else if (bufferPos == 8192) {
                    isOverflowing = true
                } else {
                    buffer[bufferPos] = current
                    bufferPos++
                }
            }
        }
        // Bytes after the last newline, or a line still overflowing at the end, are counted once
        // as a skipped partial row.
        if (bufferPos > 0 || isOverflowing) {
            rowsSkipped += 1L
            reporter.record("EXPORT_PARTIAL_ROW")
        }
        // Positive only when the input ended before the byte budget was used up.
        val bytesMissing = byteLimit - totalBytesRead
        if (bytesMissing > 0L) {
            reporter.record("EXPORT_SOURCE_SHORTENED")
        }
        return ExportStats(rowsExported, minTs, maxTs, totalBytesRead, rowsSkipped, bytesMissing)
    }

    override fun visitEnd() {
    }

    // Closes and removes every pooled connection that carries no calls.
    fun closeIdleConnections() {
        // Needs an adapter built with kind 6.
        val pool = delegate as ConnectionPool
        val iterator = (pool.connections as ConcurrentLinkedQueue<*>).iterator()
        while (iterator.hasNext()) {
            val connection = iterator.next() as PooledConnection
            // The calls check, the queue removal and the noNewExchanges flag happen under the
            // connection's lock, so no exchange can be added between the check and the flag; the
            // socket is closed after the lock is released.
            val socketToClose: Socket? = synchronized(connection) {
                if (connection.calls.isEmpty()) {
                    iterator.remove()
                    connection.noNewExchanges = true
                    connection.socket!!
                } else {
                    null
                }
            }
            if (socketToClose != null) {
                SocketUtils.closeQuietly(socketToClose)
            }
        }
        // With no connections left, the pool's pending cleanup tasks are cancelled.
        if ((pool.connections as ConcurrentLinkedQueue<*>).isEmpty()) {
            (pool.cleanupQueue as TaskQueue).cancelAll()
        }
    }

    override fun visit(name: SymbolName?, value: Any?) {
    }

    override fun visitEnum(name: SymbolName?, enumClassId: SymbolId, enumEntryName: SymbolName) {
    }

    override fun visitClassLiteral(name: SymbolName?, value: ClassLiteral) {
    }

    override fun get(): Any? {
        // Needs a delegate that is a FirebaseAppHolder whose app is a FirebaseAppHandle; each call
        // creates a new component from it.
        val firebaseApp = (delegate as FirebaseAppHolder).firebaseApp as FirebaseAppHandle
        return FirebaseComponentFactory.create(firebaseApp)
    }

    override fun visitAnnotation(classId: SymbolId, name: SymbolName): ArgumentVisitor? = null

    /**
     * Returns the start offset of the first keyword match, or -1 if none is found.
     */
    fun indexOfMatch(html: String): Int = (delegate as Regex).find(html)?.range?.first ?: -1

    override fun visitArray(name: SymbolName): ArrayArgumentVisitor? {
        // Only an array argument named "b" is collected, with this adapter and 2 passed to the
        // collector; all other arrays return null.
        if ("b" == name.asString()) {
            return ArrayValueCollector(this, 2)
        }
        return null
    }

    override fun onSearchResult(obj: Any, data: Any?, tag: String) {
        val activity = delegate as BookSearchActivity
        // A history item puts its keyword in the search box with the cursor at the end, updates
        // the view model's keywords and current item, and searches with that item.
        if (data is SearchHistoryItem) {
            val view = activity.getSearchEditText()
            view.setText(data.keyword)
            activity.getSearchEditText().setSelection(data.keyword.length)
            val viewModel = activity.viewModel
            val keyword = data.keyword
            viewModel.keywords = keyword
            val currentItem = viewModel.currentItem as SearchHistoryItem
            currentItem.keyword = keyword
            activity.doSearch(data)
            return
        }
        // A plain string only fills the search box and searches with no item; data of any other
        // type is ignored.
        if (data is String) {
            activity.getSearchEditText().setText(data)
            activity.getSearchEditText().setSelection(data.length)
            activity.doSearch(null)
        }
    }

    /**
     * Returns the delegate for every index.
     */
    override fun get(i: Int): LookupEntry = delegate as LookupEntry
}
