package app.talnenia.functions

import android.util.Base64

/**
 * String and byte helpers for the app's Java and Kotlin code, over the Kotlin text functions.
 */
object ByteDecoder {
    /** [text] repeated [count] times. */
    @JvmStatic
    fun repeat(count: Int, text: String): String = text.repeat(count)

    @JvmStatic
    fun contains(text: String, part: String, ignoreCase: Boolean): Boolean = text.contains(part, ignoreCase)

    @JvmStatic
    fun endsWith(text: String, suffix: String, ignoreCase: Boolean): Boolean = text.endsWith(suffix, ignoreCase)

    /** Whether [text] and [other] are the same string, optionally ignoring case. */
    @JvmStatic
    fun matchesIgnoreCase(text: String?, other: String?, ignoreCase: Boolean): Boolean = text.equals(other, ignoreCase)

    /**
     * Whether [length] chars of [text] from [thisOffset] equal those of [other] from [otherOffset];
     * false when either range runs out of its string.
     */
    @JvmStatic
    fun regionMatches(
        text: String,
        other: String,
        ignoreCase: Boolean,
        thisOffset: Int,
        otherOffset: Int,
        length: Int,
    ): Boolean = text.regionMatches(thisOffset, other, otherOffset, length, ignoreCase)

    /** The decimal integer that [text] holds, or null when it holds none. */
    @JvmStatic
    fun parseNumber(text: String): Int? = text.toIntOrNull()

    /** The bytes that the Base64 text [base64] encodes; throws IllegalArgumentException on bad input. */
    @JvmStatic
    fun decode(base64: String): ByteArray = Base64.decode(base64, Base64.DEFAULT)
}
