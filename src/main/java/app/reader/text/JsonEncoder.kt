package app.reader.text

/**
 * The JSON Lines encoder and its shard retention planner.
 */
object JsonEncoder {
    // Oldest first, so the quota pass drops from the old end.
    private val ENCODER: Comparator<ShardInfo> = compareBy { it.startMillis }

    /** True when [s] consists only of ASCII letters, digits, `_` and `-`. */
    fun isSimpleKey(s: String): Boolean {
        // An empty string passes.
        for (i in 0 until s.length) {
            val c = s[i]
            if (c !in 'a'..'z' && c !in 'A'..'Z' && c !in '0'..'9' && c != '_' && c != '-') {
                return false
            }
        }
        return true
    }

    // Appends one `"key":value` entry to [out]. [valueWidth] = -1 writes a string value in full;
    // otherwise the string is cut to [valueWidth] escaped bytes and marked with an ellipsis.
    fun appendEntry(valueWidth: Int, value: Any?, key: String, out: StringBuilder) {
        out.append('"')
        appendEscaped(key.length, key, out)
        out.append('"')
        out.append(':')
        // Only String values take [valueWidth]. Other types, including the toString fallback, are
        // written in full, and encode only cuts Strings.
        when (value) {
            null -> out.append("null")
            is String -> appendQuoted(valueWidth, value, out)
            is Int -> out.append(value)
            is Long -> out.append(value)
            is Short -> out.append(value.toInt())
            is Byte -> out.append(value.toInt())
            // Non-finite numbers are not valid JSON numbers, so they are written as strings.
            is Double -> if (value.isNaN() || value.isInfinite()) {
                // For example, NaN is written as "NaN".
                out.append('"')
                out.append(value.toString())
                out.append('"')
            } else {
                out.append(value)
            }
            is Float -> if (value.isNaN() || value.isInfinite()) {
                out.append('"')
                out.append(value.toString())
                out.append('"')
            } else {
                out.append(value)
            }
            is java.math.BigDecimal -> out.append(value.toString())
            is Boolean -> out.append(value)
            else -> appendQuoted(-1, value.toString(), out)
        }
    }

    // JSON-escapes the first [end] chars of [s] into [out].
    fun appendEscaped(end: Int, s: String, out: StringBuilder) {
        var start = 0
        for (i in 0 until end) {
            val c = s[i]
            if (c == '"' || c == '\\' || c < ' ') {
                // Unescaped runs are copied in one append rather than char by char.
                if (i > start) {
                    out.append(s, start, i)
                }
                when (c) {
                    '"' -> out.append("\\\"")
                    '\\' -> out.append("\\\\")
                    '\n' -> out.append("\\n")
                    '\r' -> out.append("\\r")
                    '\t' -> out.append("\\t")
                    '\b' -> out.append("\\b")
                    '\u000C' -> out.append("\\f")
                    else -> {
                        out.append("\\u00")
                        out.append("0123456789abcdef"[c.code shr 4 and 0xf])
                        out.append("0123456789abcdef"[c.code and 0xf])
                    }
                }
                start = i + 1
            }
        }
        if (end > start) {
            out.append(s, start, end)
        }
    }

    // Appends [value] as a quoted, escaped JSON string. [valueWidth] = -1 writes it in full; else
    // it is cut to [valueWidth] escaped bytes and a `…` marks the cut.
    fun appendQuoted(valueWidth: Int, value: String, out: StringBuilder) {
        out.append('"')
        val bounded = if (valueWidth < 0) value.length else truncatedLength(valueWidth, value)
        appendEscaped(bounded, value, out)
        if (bounded < value.length) out.append('…')
        out.append('"')
    }

    // Number of leading chars of [s] whose escaped UTF-8 form fits in [maxBytes]; never splits a
    // surrogate pair.
    fun truncatedLength(maxBytes: Int, s: String): Int {
        var total = 0
        var i = 0
        while (i < s.length) {
            // A surrogate pair is measured as one 4-byte step, so a cut never lands between its
            // halves.
            val step = if (isSurrogatePair(s, i, s.length)) 2 else 1
            total += escapedWidth(i, step, s)
            // Returns the count of chars before the one that overflows; maxBytes 0 yields 0.
            if (total > maxBytes) {
                return i
            }
            i += step
        }
        return s.length
    }

    /**
     * Encodes [fields] as one JSON object of at most 8192 UTF-8 bytes. When the full form is too
     * large, the `_trunc` flag is written and the widest string values are cut step by step.
     */
    fun encode(fields: LinkedHashMap<String, Any?>): EncodedRecord {
        val builder = StringBuilder(fields.size * 32 + 2)
        // The first pass has no caps and no flag, so records that fit never carry _trunc.
        appendObject(builder, fields, null, false)
        val size = utf8Length(builder, 0, builder.length)
        if (size <= 8192) {
            return EncodedRecord(builder.toString(), false, size)
        }
        val widths = HashMap<String, Int>()
        // Bounds the shrink rounds. When they run out, or no string value has width left, the last
        // oversize encoding is returned, still flagged as truncated.
        var attemptsLeft = fields.size + 8
        var encodedSize: Int
        while (true) {
            builder.setLength(0)
            // Every round re-encodes from scratch with the flag, and the flag's own bytes count,
            // so the first round can still be over the limit.
            appendObject(builder, fields, widths, true)
            encodedSize = utf8Length(builder, 0, builder.length)
            if (encodedSize <= 8192) {
                return EncodedRecord(builder.toString(), true, encodedSize)
            }
            val nextAttempts = attemptsLeft - 1
            if (attemptsLeft <= 0) {
                break
            }
            // Example: 8300 bytes gives an excess of 108, so a value now taking 500 escaped bytes
            // is capped at 500 - 108 - 3 = 389. The 3 covers the ellipsis, which is 3 UTF-8 bytes.
            val excess = encodedSize - 8192
            // Find the string value that currently takes the most escaped bytes.
            var widestKey: String? = null
            var widest = 0
            for ((key, value) in fields) {
                if (value is String && key != "_trunc") {
                    val cap = widths[key] ?: -1
                    // Width is measured under the current cap, so later rounds cut the same key
                    // further or move on to the next widest.
                    val length = if (cap < 0) value.length else truncatedLength(cap, value)
                    var width = 0
                    var i = 0
                    while (i < length) {
                        val step = if (isSurrogatePair(value, i, length)) 2 else 1
                        width += escapedWidth(i, step, value)
                        i += step
                    }
                    // The strict comparison keeps the earlier key on ties and never picks an empty
                    // or fully cut value.
                    if (width > widest) {
                        widestKey = key
                        widest = width
                    }
                }
            }
            if (widestKey == null) {
                break
            }
            // Leave room for the ellipsis.
            widths[widestKey] = maxOf(0, widest - excess - 3)
            attemptsLeft = nextAttempts
        }
        return EncodedRecord(builder.toString(), true, encodedSize)
    }

    // Writes [map] as a JSON object: the envelope keys first in their fixed order, then the rest in
    // insertion order. [widths] caps string values per key; [truncated] adds the `_trunc` flag.
    fun appendObject(out: StringBuilder, map: LinkedHashMap<String, Any?>, widths: HashMap<String, Int>?, truncated: Boolean) {
        out.append('{')
        var first = true
        for (key in FieldKeys.allowedKeys) {
            val isTruncFlag = truncated && key == "_trunc"
            if (!isTruncFlag && !map.containsKey(key)) {
                continue
            }
            if (!first) {
                out.append(',')
            }
            val value: Any? = if (isTruncFlag) 1 else map[key]
            val width = widths?.get(key) ?: -1
            appendEntry(width, value, key, out)
            first = false
        }
        for ((key, value) in map) {
            // Envelope keys were already written by the first loop, so they are skipped here to
            // avoid duplicates.
            if (FieldKeys.allowedKeys.contains(key)) {
                continue
            }
            if (!first) {
                out.append(',')
            }
            val width = widths?.get(key) ?: -1
            appendEntry(width, value, key, out)
            first = false
        }
        out.append('}')
    }

    // Escaped UTF-8 byte width of the char (or surrogate pair, [charCount] = 2) at [index] of [s].
    fun escapedWidth(index: Int, charCount: Int, s: String): Int {
        if (charCount == 2) {
            return 4
        }
        val c = s[index]
        if (c != '"' && c != '\\') {
            if (c >= ' ') {
                return utf8Length(s, index, index + 1)
            }
            if (c != '\n' && c != '\r' && c != '\t' && c != '\b' && c != '\u000C') {
                return 6
            }
        }
        return 2
    }

    // True when a high surrogate at [index] is followed by a low surrogate before [end].
    fun isSurrogatePair(s: CharSequence, index: Int, end: Int): Boolean {
        if (Character.isHighSurrogate(s[index])) {
            val next = index + 1
            if (next < end && Character.isLowSurrogate(s[next])) {
                return true
            }
        }
        return false
    }

    /**
     * Splits [shards] into those to delete and those to keep: first by age (older than 7 days),
     * then by a 200 MiB total quota. The current session's newest shard is never deleted.
     */
    fun planPrune(shards: List<ShardInfo>, nowMillis: Long): RetentionPlan {
        if (shards.isEmpty()) return RetentionPlan(emptyList<ShardInfo>(), emptyList<ShardInfo>(), emptyMap<String, RetentionRule>())
        // The sort is stable, so shards with equal startMillis keep their input order.
        val ordered = shards.sortedWith(ENCODER)
        var pinned = -1
        for (i in ordered.indices) {
            // Pins the current session's highest index. It stays -1 when no shard is current, and
            // then every shard may be deleted.
            if (ordered[i].currentSession && (pinned < 0 || ordered[i].index > ordered[pinned].index)) {
                pinned = i
            }
        }
        val toDelete = ArrayList<ShardInfo>(ordered.size)
        val retentionByFile = LinkedHashMap<String, RetentionRule>()
        val aged = ArrayList<ShardInfo>(ordered.size)
        var pinnedInAged = -1
        for (i in ordered.indices) {
            val shard = ordered[i]
            // A future startMillis (clock skew) is never aged out.
            if (i != pinned && shard.startMillis <= nowMillis && nowMillis - shard.startMillis > 604_800_000L) {
                toDelete += shard
                retentionByFile[shard.fileName] = RetentionRule.AGE
            } else {
                // Records the pinned shard's position within aged, since indices shift once age
                // deletions are left out.
                if (i == pinned) pinnedInAged = aged.size
                aged += shard
            }
        }

        // Quota pass over what the age pass kept.
        var total = aged.sumOf { it.sizeBytes }
        val drop: Set<Int> = if (total <= 209_715_200L) {
            emptySet()
        } else {
            val selected = LinkedHashSet<Int>()
            // Drops the oldest shards first until the total fits. The pinned shard is skipped, so
            // the plan stays over quota if it alone exceeds 200 MiB. With sizes 150, 100 and 50
            // MiB and the 50 pinned, the total is 300; dropping the 150 leaves 150, so the rest
            // survive.
            aged.indices.forEach { i ->
                if (total <= 209_715_200L) return@forEach
                if (i != pinnedInAged) {
                    selected += i
                    total -= aged[i].sizeBytes
                }
            }
            selected
        }
        val survivors = ArrayList<ShardInfo>(aged.size)
        aged.indices.forEach { i ->
            if (drop.contains(i)) {
                toDelete += aged[i]
                retentionByFile[aged[i].fileName] = RetentionRule.QUOTA
            } else {
                survivors += aged[i]
            }
        }
        return RetentionPlan(toDelete, survivors, retentionByFile)
    }

    /**
     * UTF-8 byte length of the [start, end) range of [s]. A surrogate pair counts 4 bytes; a lone
     * surrogate counts 1 byte.
     */
    fun utf8Length(s: CharSequence, start: Int, end: Int): Int {
        var total = 0
        var i = start
        while (i < end) {
            val c = s[i]
            total += when {
                c.code < 0x80 -> 1
                c.code < 0x800 -> 2
                isSurrogatePair(s, i, end) -> {
                    i++
                    4
                }
                c < '\uD800' || c >= '\uE000' -> 3
                else -> 1
            }
            i++
        }
        return total
    }
}
