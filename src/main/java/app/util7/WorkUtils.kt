package app.util7

import android.net.Uri
import java.io.File
import java.security.MessageDigest
import kotlin.math.abs
import kotlin.math.min

abstract class WorkUtils {
    companion object {
        // Last element reached when stepping from start towards end
        @JvmStatic
        fun alignToStep(start: Int, end: Int, step: Int): Int {
            // Example: start 2, end 10, step 3 walks 2, 5, 8, so the result is 8. Start 10, end 2,
            // step -3 walks 10, 7, 4 and returns 4.
            return when {
                // If start is not before end, end is returned unchanged.
                step > 0 -> {
                    if (start < end) {
                        // Kotlin's % takes the dividend's sign, so each remainder is shifted by
                        // step into 0 until step before the two are compared.
                        val endMod = end % step
                        val startMod = start % step
                        val diff = ((if (endMod < 0) endMod + step else endMod) -
                                (if (startMod < 0) startMod + step else startMod)) % step
                        end - (if (diff < 0) diff + step else diff)
                    } else end
                }
                step < 0 -> {
                    if (start > end) {
                        // Negating the step lets the same non-negative remainder trick count up
                        // from end rather than down from start.
                        val absStep = -step
                        val startMod = start % absStep
                        val endMod = end % absStep
                        val diff = ((if (startMod < 0) startMod + absStep else startMod) -
                                (if (endMod < 0) endMod + absStep else endMod)) % absStep
                        (if (diff < 0) diff + absStep else diff) + end
                    } else end
                }
                else -> throw IllegalArgumentException("Step is zero.")
            }
        }

        /**
         * Maps 0 to EXPONENTIAL and 1 to LINEAR, and any other code throws.
         */
        @JvmStatic
        fun toBackoffPolicy(value: Int): androidx.work.BackoffPolicy {
            return when (value) {
                0 -> androidx.work.BackoffPolicy.EXPONENTIAL
                1 -> androidx.work.BackoffPolicy.LINEAR
                else -> throw IllegalArgumentException("Could not convert $value to BackoffPolicy")
            }
        }

        @JvmStatic
        fun isMediaStoreUri(uri: Uri?): Boolean {
            // A URI matches only if its scheme is content and its authority is exactly media; a
            // null URI gives false.
            return uri != null && "content" == uri.scheme && "media" == uri.authority
        }

        @JvmStatic
        fun cachedFileSizeIfValid(path: File, fileSize: Long, con: String): Long {
            // A non-positive size, an empty con or a path that is not an existing regular file
            // skips the check and yields 0.
            if(fileSize > 0 && con.isNotEmpty() && path.isFile) {
                // The resume file must list "1", the content hash and the expected size
                val markerLines = runCatching { resumeFileFor(path).readLines() }.getOrDefault(emptyList<String>())
                if (markerLines == listOf("1", sha256Hex(con), fileSize.toString())
                    && path.length() in 0L..fileSize) {
                    return path.length()
                }
            }
            return 0L
        }

        @JvmStatic
        fun quoteString(s: String): String {
            return buildString {
                // Example: it's becomes 'it\'s', and a\b becomes 'a\\b'.
                append('\'')
                for (c in s) {
                    when (c) {
                        '\'' -> append("\\'")
                        '\\' -> append("\\\\")
                        else -> append(c)
                    }
                }
                append('\'')
            }
        }

        // Whether the values are within 3% of the smaller one
        @JvmStatic
        fun isApproximatelyEqual(a: Double, b: Double): Boolean {
            // Example: 100 and 103 differ by 3, exactly 3% of 100, so they count as equal, while
            // 100 and 104 do not.
            return abs(a - b) <= 0.03 * min(a, b)
        }

        @JvmStatic
        fun resumeFileFor(dataFile: File): File =
            File("${dataFile.path}.resume")

        @JvmStatic
        fun sha256Hex(value: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            // toByteArray encodes as UTF-8. Each of the 32 digest bytes prints as two lowercase
            // hex digits, giving 64 characters.
            return digest.digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }

    /**
     * Nothing in the companion calls these.
     */
    abstract fun intValue(): Int

    abstract fun booleanValue(): Boolean
}
