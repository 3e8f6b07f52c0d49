package app.util8

import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.zip.GZIPOutputStream

import app.util7.CharUtils

/**
 * Holds an integer type code that decides how toString renders the value; the companion object
 * collects static helpers for rounding, blank checks, index validation, hashing and compression.
 */
abstract class BaseValue(@JvmField val type: Int) {
    companion object {
        @JvmStatic
        fun roundDoubleToInt(number: Double): Int {
            // Math.round returns a Long here, so values beyond Int range are clamped first; for
            // example 3.0e9 gives Int.MAX_VALUE instead of a wrapped number.
            var roundedValue = 0
            when {
                number.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
                number > 2147483647.0 -> roundedValue = Int.MAX_VALUE
                number < -2147483648.0 -> roundedValue = Int.MIN_VALUE
                else -> roundedValue = Math.round(number).toInt()
            }
            // Inside the range, halves round up: 2.5 gives 3 and -2.5 gives -2.
            return roundedValue
        }

        @JvmStatic
        fun roundFloatToInt(number: Float): Int {
            require(!java.lang.Float.isNaN(number)) { "Cannot round NaN value." }
            // Math.round on a Float already yields an Int and saturates at Int.MIN_VALUE and
            // Int.MAX_VALUE, so no manual clamping is needed.
            return Math.round(number)
        }

        @JvmStatic
        fun roundDoubleToLong(number: Double): Long {
            require(!number.isNaN()) { "Cannot round NaN value." }
            // Saturates at the Long limits in the same way.
            return Math.round(number)
        }

        @JvmStatic
        fun lookupOrEmpty(key: String?, map: Map<String, String>?): String {
            // A missing map, a missing key or a null value all yield the empty string.
            var result = ""
            if (map != null) {
                val value = map[key]
                if (value != null) {
                    result = value
                }
            }
            return result
        }

        @JvmStatic
        fun isBlank(cs: String?): Boolean {
            var isBlankString = true
            // Null and empty input skip the loop and stay blank; "  \t" is blank, while " a" stops
            // at 'a' and is not.
            if (cs != null && cs.isNotEmpty()) {
                for (i in 0..<cs.length) {
                    if (!Character.isWhitespace(cs[i])) {
                        isBlankString = false
                        break
                    }
                }
            }
            return isBlankString
        }

        @JvmStatic
        fun equalsNullSafe(s1: String?, s2: String?): Boolean {
            // Two nulls count as equal, and a null never equals a non-null string.
            return if (s1 == null) s2 == null else s1 == s2
        }

        @JvmStatic
        @Throws(IOException::class)
        fun <T : Appendable> T.appendValue(value: Any?, transform: ((Any?) -> CharSequence)?) {
            if (transform != null) {
                // A supplied transform takes precedence over the type-based dispatch below.
                this.append(transform(value))
            } else {
                when (value) {
                    // Appendable writes the four characters "null" for a null CharSequence.
                    null -> this.append(null as CharSequence?)
                    is CharSequence -> this.append(value)
                    is Char -> this.append(value)
                    else -> this.append(value.toString())
                }
            }
        }

        @JvmStatic
        fun isNotBlank(cs: String?): Boolean {
            return !isBlank(cs)
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // Valid element indices run from 0 to size - 1, so size 3 accepts 0, 1 and 2.
            if (index !in 0..<size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            // Unlike an element index, size itself is accepted, as the position just past the last
            // element.
            if (index !in 0..size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        @JvmStatic
        fun checkRangeBounds(start: Int, end: Int, size: Int) {
            // Bounds are checked before ordering, so start -1 with end 0 throws
            // IndexOutOfBoundsException, while start 2 with end 1 in size 5 reaches the
            // IllegalArgumentException.
            if (start < 0 || end > size) {
                throw IndexOutOfBoundsException("fromIndex: $start, toIndex: $end, size: $size")
            }
            if (start > end) {
                throw IllegalArgumentException("fromIndex: $start > toIndex: $end")
            }
        }

        @JvmStatic
        fun getContextOrSystemClassLoader(loader: ClassLoader?): ClassLoader {
            // Falls back from the given loader to the thread's context loader, then to the system
            // loader.
            return loader ?: Thread.currentThread().contextClassLoader ?: ClassLoader.getSystemClassLoader()
        }

        @JvmStatic
        fun sha1Hex(value: String?): String? {
            try {
                // This check also covers null, which is what makes the later value!! hold.
                if (isBlank(value)) return null
                val digest = MessageDigest.getInstance("SHA-1")
                digest.update(value!!.toByteArray(charset("UTF-8")))
                val sb = StringBuilder()
                for (b in digest.digest()) {
                    // Java formats a negative byte as its unsigned value, so each byte becomes
                    // exactly two hex digits and the result has 40 characters.
                    sb.append(String.format("%02x", b))
                }
                return sb.toString()
            } catch (_: Exception) {
                // Any failure is reported as null, the same as blank input.
                return null
            }
        }

        @JvmStatic
        fun compressToBase64(input: String): String {
            try {
                // Little-endian length prefix followed by the gzip data
                val lenBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(input.length).array()
                val bos = ByteArrayOutputStream(input.length)
                val gzip = GZIPOutputStream(bos)
                gzip.write(input.toByteArray(charset("UTF-8")))
                // Closing the gzip stream writes its trailer; reading bos before this would give
                // incomplete data.
                gzip.close()
                bos.close()
                // The result holds the 4-byte prefix followed by the complete gzip output.
                val combined = ByteArray(bos.toByteArray().size + 4)
                System.arraycopy(lenBuf, 0, combined, 0, 4)
                System.arraycopy(bos.toByteArray(), 0, combined, 4, bos.toByteArray().size)
                // URL_SAFE, so the text uses '-' and '_' instead of '+' and '/'.
                // NO_WRAP is not set, so long output still contains line breaks.
                return Base64.encodeToString(combined, Base64.URL_SAFE)
            } catch (_: Exception) {
                // Failures produce an empty string instead of an exception.
                return ""
            }
        }

        @JvmStatic
        fun parseControlPoint(controlPoints: Array<String>, controlPointIndex: Int): Float {
            // Throws if the index is outside the array or the text is not a number.
            val controlPoint = controlPoints[controlPointIndex].toFloat()

            require(!(controlPoint < 0.0f || controlPoint > 1.0f)) {
                "Motion easing control point value must be between 0 and 1; instead got: $controlPoint"
            }

            return controlPoint
        }

        @JvmStatic
        fun isFunctionCall(easingString: String, functionName: String): Boolean {
            // Only the outer shape is tested: "f(1)" matches the name "f", but the arguments are
            // not parsed.
            return easingString.startsWith("$functionName(") && easingString.endsWith(")")
        }

        @JvmStatic
        fun removeWhitespace(s: String): String {
            // The output is never longer than the input, so its length is a sufficient starting
            // capacity.
            return buildString(s.length) {
                for (i in 0 until s.length) {
                    val c = s[i]
                    if (!CharUtils.isWhitespace(c)) append(c)
                }
            }
        }
    }

    override fun toString(): String {
        return when (this.type) {
            // Only type code 4 uses describe(); every other code falls back to the default
            // identity text.
            4 -> describe()
            else -> super.toString()
        }
    }

    abstract fun describe(): String
}
