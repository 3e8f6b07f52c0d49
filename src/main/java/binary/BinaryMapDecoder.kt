package binary

/**
 * Reads back the JSON objects that DrmSupport.canonicalJson writes: a UTF-8 object at the top, with
 * nested objects, arrays, strings, booleans, null and numbers. Whole numbers come back as Long and
 * others as Double. Input longer than maxBytes, or anything that is not such JSON, throws.
 */
object BinaryMapDecoder {

    fun decode(maxBytes: Int, bytes: ByteArray): Map<String, Any?> {
        require(bytes.size <= maxBytes) { "input of ${bytes.size} bytes exceeds $maxBytes" }
        val reader = Reader(bytes.decodeToString())
        reader.skipSpace()
        val value = reader.readObject()
        reader.skipSpace()
        require(reader.pos == reader.text.length) { "trailing data at ${reader.pos}" }
        return value
    }

    private class Reader(val text: String) {
        var pos = 0

        fun skipSpace() {
            while (pos < text.length && text[pos].isWhitespace()) pos++
        }

        private fun expect(c: Char) {
            require(pos < text.length && text[pos] == c) { "expected '$c' at $pos" }
            pos++
        }

        fun readValue(): Any? {
            skipSpace()
            require(pos < text.length) { "unexpected end" }
            return when (text[pos]) {
                '{' -> readObject()
                '[' -> readArray()
                '"' -> readString()
                't' -> literal("true", true)
                'f' -> literal("false", false)
                'n' -> literal("null", null)
                else -> readNumber()
            }
        }

        private fun literal(word: String, value: Any?): Any? {
            require(text.startsWith(word, pos)) { "bad literal at $pos" }
            pos += word.length
            return value
        }

        fun readObject(): Map<String, Any?> {
            expect('{')
            val map = LinkedHashMap<String, Any?>()
            skipSpace()
            if (pos < text.length && text[pos] == '}') {
                pos++
                return map
            }
            while (true) {
                skipSpace()
                val key = readString()
                skipSpace()
                expect(':')
                map[key] = readValue()
                skipSpace()
                if (pos < text.length && text[pos] == ',') pos++ else break
            }
            expect('}')
            return map
        }

        private fun readArray(): List<Any?> {
            expect('[')
            val list = ArrayList<Any?>()
            skipSpace()
            if (pos < text.length && text[pos] == ']') {
                pos++
                return list
            }
            while (true) {
                list.add(readValue())
                skipSpace()
                if (pos < text.length && text[pos] == ',') pos++ else break
            }
            expect(']')
            return list
        }

        private fun readString(): String {
            expect('"')
            val out = StringBuilder()
            while (true) {
                require(pos < text.length) { "unterminated string" }
                val c = text[pos++]
                when (c) {
                    '"' -> return out.toString()
                    '\\' -> {
                        require(pos < text.length) { "unterminated escape" }
                        when (val e = text[pos++]) {
                            '"', '\\', '/' -> out.append(e)
                            'n' -> out.append('\n')
                            'r' -> out.append('\r')
                            't' -> out.append('\t')
                            'b' -> out.append('\b')
                            'f' -> out.append('\u000c')
                            'u' -> {
                                require(pos + 4 <= text.length) { "bad unicode escape" }
                                out.append(text.substring(pos, pos + 4).toInt(16).toChar())
                                pos += 4
                            }
                            else -> throw IllegalArgumentException("bad escape '\\$e'")
                        }
                    }
                    else -> out.append(c)
                }
            }
        }

        private fun readNumber(): Any {
            val start = pos
            while (pos < text.length && (text[pos].isDigit() || text[pos] in "+-.eE")) pos++
            val token = text.substring(start, pos)
            require(token.isNotEmpty()) { "unexpected '${text[start]}' at $start" }
            return token.toLongOrNull() ?: token.toDouble()
        }
    }
}
