package drmcore

/**
 * Helpers shared by the DRM code.
 */
object DrmSupport {

    /**
     * Canonical JSON as UTF-8 bytes: object keys sorted, no whitespace, so equal values always give
     * equal bytes. Takes maps with string keys, lists, strings, numbers, booleans and null.
     */
    fun canonicalJson(value: Any?): ByteArray = StringBuilder().also { write(it, value) }.toString().encodeToByteArray()

    private fun write(out: StringBuilder, value: Any?) {
        when (value) {
            null -> out.append("null")
            is String -> writeString(out, value)
            is Boolean, is Int, is Long, is Short, is Byte -> out.append(value.toString())
            is Number -> {
                val d = value.toDouble()
                require(!d.isNaN() && !d.isInfinite()) { "not a JSON number: $value" }
                out.append(value.toString())
            }
            is Map<*, *> -> {
                out.append('{')
                value.entries.map { (k, v) -> (k as? String ?: throw IllegalArgumentException("non-string key: $k")) to v }
                    .sortedBy { it.first }
                    .forEachIndexed { i, (k, v) ->
                        if (i > 0) out.append(',')
                        writeString(out, k)
                        out.append(':')
                        write(out, v)
                    }
                out.append('}')
            }
            is Iterable<*> -> {
                out.append('[')
                value.forEachIndexed { i, v ->
                    if (i > 0) out.append(',')
                    write(out, v)
                }
                out.append(']')
            }
            else -> throw IllegalArgumentException("not a JSON value: ${value.javaClass.name}")
        }
    }

    private fun writeString(out: StringBuilder, s: String) {
        out.append('"')
        for (c in s) {
            when (c) {
                '"' -> out.append("\\\"")
                '\\' -> out.append("\\\\")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '\t' -> out.append("\\t")
                '\b' -> out.append("\\b")
                '\u000c' -> out.append("\\f")
                else -> if (c < ' ') out.append("\\u%04x".format(c.code)) else out.append(c)
            }
        }
        out.append('"')
    }
}
