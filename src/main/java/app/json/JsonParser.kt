/*
 * Parses JSON text into Kotlin values by moving an index (position) along a string (text), both
 * kept on the instance and advanced by every read. readValue picks a branch from the next
 * character and recurses for objects and arrays, using readString, consumeLiteral and the integer
 * branch, while consume, expectChar and skipWhitespace2 step over single characters and blanks.
 * Every malformed, duplicate, too deep or out-of-range input ends in DrmCrypto.fail, which is used
 * where a value is required and so never returns.
 */
package app.json

import drm.DrmCrypto
import drm.DrmErrorCode
import java.io.Serializable
import java.util.UUID

/**
 * text and position act as the read cursor for parsing. Kind 5 only changes construction (kind 3's
 * response-code toString and copy() are in JsonParserPending.kt).
 */
class JsonParser {
    var text: String? = null;
    var position = 0;
    /**
     * kind records which constructor built the instance: 5 for no arguments, 0 for (int, string),
     * 1 for a string, 4 for (string, int), or whatever the single-int constructor receives.
     */
    val kind: Int


    constructor() {
        this.kind = 5;
        this.position = 3;
        this.text = UUID.randomUUID().toString();
    }

    constructor(anInt: Int, data: String?) {
        this.kind = 0;
        this.position = anInt;
        this.text = data;
    }
    constructor(data: String?) {
        this.kind = 1;
        this.text = data;
    }
    constructor(data: String? , startIndex : Int) {
        this.kind = 4;
        this.text = data;
        this.position = startIndex;
    }

    /**
     * Leaves text null, so any read throws until text is assigned, as empty() does.
     */
    constructor(type: Int) {
        this.kind = type;
    }



    override fun toString(): String {

        var res = super.toString();
        return res;
    }

    /**
     * Returns null at or past the end of text, and every caller treats that as end of input.
     */
    fun peek(): Char? {
        var char = this.text!!.getOrNull(position);
        return char;
    }

    /**
     * Only 0, 1, 2, 3 and 23 are accepted, and the value is stored into the read cursor itself.
     */
    fun setEnvironment(i: Int) {
        if (i != 0) {
            if (i != 2 && i != 1 && i != 23 && i != 3) {
                throw IllegalArgumentException("Invalid environment value " + i)
            }
        }
        this.position = i
    }

    fun skipWhitespace2() {
        var atEnd: Char? = peek()

        while (true) {
            if (atEnd == null || !(atEnd == ' ' || atEnd == '\t' || atEnd == '\n' || atEnd == '\r')) {
                break
            }
            ++this.position
            atEnd = this.peek()
        }
    }

    fun consume(expectedChar: Char): Boolean {
        val peekedChar = peek()
        return if (peekedChar == expectedChar) {
            this.position++
            true
        } else {
            false
        }
    }

    fun expectChar(expectedChar: Char) {
        val wasConsumed = this.consume(expectedChar)
        if (!wasConsumed) {
            DrmCrypto.fail(DrmErrorCode.MALFORMED)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun consumeLiteral(literal: String, value: Boolean?) {
        // Matches at the cursor without reading past it; the literal's length is added only after
        // the check passes, e.g. from 0 to 4 for "true".
        val isMatch = this.text!!.startsWith(literal, this.position)
        if (!isMatch) {
            DrmCrypto.fail(DrmErrorCode.MALFORMED)
        }

        this.position += literal.length
    }


    /**
     * Expects the cursor on the opening quote and leaves it just after the closing quote; reaching
     * the end of text first falls out of the loop and fails.
     */
    fun readString(): String {
        this.expectChar('"');
        val builder = StringBuilder()
        while (true) {
            var c: Char = peek() ?: break
            ++position

            if (c == '"') {
                val str = builder.toString()
                // unpaired surrogates are rejected
                var index = 0
                while (index < str.length) {
                    val nextIndex = index + 1
                    val current = str[index]
                    if (Character.isHighSurrogate(current)) {
                        if (nextIndex != str.length) {
                            index += 2
                            if (Character.isLowSurrogate(str[nextIndex])) {
                                continue
                            }
                        }
                        DrmCrypto.fail(DrmErrorCode.MALFORMED);
                    }
                    if (Character.isLowSurrogate(current)) {
                        DrmCrypto.fail(DrmErrorCode.MALFORMED);
                    }
                    index = nextIndex
                }
                return str
            }
            if (c < ' ') {
                DrmCrypto.fail(DrmErrorCode.MALFORMED);
            }
            if (c == '\\') {
                c = peek() ?: DrmCrypto.fail(DrmErrorCode.MALFORMED)
                val escapeStart = position
                position = escapeStart + 1

                c = when (c) {
                    '"', '/', '\\' -> c
                    'b' -> '\b'
                    'f' -> '\u000C'
                    'n' -> '\n'
                    'r' -> '\r'
                    't' -> '\t'
                    'u' -> {
                        // Four hex digits must follow the 'u': with the 'u' at index 5, text needs
                        // a length of at least 10, with the digits at 6 to 9.
                        if (escapeStart + 5 > text!!.length) {
                            DrmCrypto.fail(DrmErrorCode.MALFORMED);
                        }

                        val substring = text!!.substring(position, position + 4)
                        for (digit in substring) {
                            // ':' follows '9' and 'g' follows 'f', so each digit must be 0-9, a-f
                            // or A-F.
                            if ((digit < '0' || digit >= ':') && (digit < 'a' || digit >= 'g') && (digit < 'A' || digit >= 'G')) {
                                DrmCrypto.fail(DrmErrorCode.MALFORMED);
                            }
                        }

                        position += 4
                        substring.toInt(16).toChar()
                    }
                    else -> DrmCrypto.fail(DrmErrorCode.MALFORMED)
                }
            }
            builder.append(c)
        }
        DrmCrypto.fail(DrmErrorCode.MALFORMED)
    }

    /**
     * Each object member or array element is read at depth + 1, and a depth above 100 fails with
     * OVERSIZED. Leading whitespace is not skipped here.
     */
    fun readValue(depth: Int): Serializable? {
        if (depth > 100) {
            DrmCrypto.fail(DrmErrorCode.OVERSIZED);
        }

        val next = peek();

        if (next == '{') {
            ++position;
            // Whitespace is skipped before testing for '}', so "{ }" yields an empty map.
            skipWhitespace2();
            val map = LinkedHashMap<String, Serializable?>();
            if (!consume('}')) {
                while (true) {
                    skipWhitespace2();
                    val quote = peek();
                    // After a comma a key must follow, so a trailing comma as in {"a":1,} fails
                    // here.
                    if (quote == null || quote != '"') {
                        DrmCrypto.fail(DrmErrorCode.MALFORMED);
                    }

                    val key = readString();
                    if (map.containsKey(key)) {
                        DrmCrypto.fail(DrmErrorCode.DUPLICATE);
                    }

                    skipWhitespace2();
                    expectChar(':');
                    skipWhitespace2();
                    map[key] = readValue(depth + 1);
                    skipWhitespace2();
                    if (consume('}')) {
                        return map;
                    }
                    expectChar(',');
                }
            }

            return map;
        } else if (next == '[') {
            ++position;
            skipWhitespace2();
            val list = ArrayList<Serializable?>();
            if (!consume(']')) {
                while (true) {
                    // A trailing comma as in [1,] reaches readValue with ']' and fails there as
                    // malformed.
                    skipWhitespace2();
                    list.add(readValue(depth + 1));
                    skipWhitespace2();
                    if (consume(']')) {
                        return list;
                    }
                    expectChar(',');
                }
            }

            return list;
        } else if (next == '"') {
            return readString();
        } else if (next == '-' || (next != null && next in '0'..'9')) {
            // only integers within the exactly representable double range are accepted
            val start = position;
            // Grammar: an optional minus, then either a single 0 or a nonzero digit followed by
            // more digits; "-" alone fails.
            consume('-');
            if (!consume('0')) {
                val first = peek();
                if (first == null || first !in '1'..'9') {
                    DrmCrypto.fail(DrmErrorCode.MALFORMED);
                }
                while (true) {
                    val digit = peek();
                    if (digit == null || digit !in '0'..'9') {
                        break;
                    }
                    ++position;
                }
            }

            val after = peek();
            // A digit after a leading zero, as in "01" or "-05", fails as malformed.
            if (after != null && after in '0'..'9') {
                DrmCrypto.fail(DrmErrorCode.MALFORMED);
            }

            val following = peek();
            // Fractions and exponents are rejected outright, e.g. "1.5" and "1e3" fail with
            // OUT_OF_RANGE.
            if (following == '.' || following == 'e' || following == 'E') {
                DrmCrypto.fail(DrmErrorCode.OUT_OF_RANGE);
            }

            // Too many digits for a Long, such as twenty nines, make toLongOrNull return null and
            // fail with OUT_OF_RANGE.
            val number = text!!.substring(start, position).toLongOrNull()
                ?: DrmCrypto.fail(DrmErrorCode.OUT_OF_RANGE);
            // The bound is 2^53 − 1, so 9007199254740992 fails while 9007199254740991 is returned
            // as a Long.
            if (number < -9007199254740991L || number > 9007199254740991L) {
                DrmCrypto.fail(DrmErrorCode.OUT_OF_RANGE);
            }

            return number;
        } else if (next == 't') {
            consumeLiteral("true", true);
            return true;
        } else if (next == 'f') {
            consumeLiteral("false", false);
            return false;
        } else if (next == 'n') {
            consumeLiteral("null", null);
            return null;
        }

        DrmCrypto.fail(DrmErrorCode.MALFORMED);
    }


    companion object {
        @JvmStatic
        fun empty(): JsonParser {
            // With kind 2 and empty text, peek returns null at once, so readValue on this parser
            // fails as malformed.
            val parser = JsonParser(2);
            parser.text = "";
            return parser;
        }
    }
}
