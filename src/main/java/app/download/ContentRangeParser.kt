/*
 * Checks an HTTP download response against the requested byte offset and the expected size. It
 * reduces the response to a `RangeSpec` of start, total, body length and a completed-without-write
 * flag. Status 200 means the full file from offset 0, and 206 means a partial range read from
 * Content-Range. Status 416 is accepted only as a resume at an offset equal to the known total,
 * and any other status throws `HttpStatusException`. Each range or length mismatch surfaces as an
 * `IOException`.
 */
package app.download

import java.io.IOException

internal object ContentRangeParser {
    @JvmField
    val RANGE_PARTIAL_PATTERN = Regex("bytes (\\d+)-(\\d+)/(\\d+|\\*)")

    @JvmField
    val RANGE_UNSATISFIED_PATTERN = Regex("bytes \\*/(\\d+)")

    @JvmStatic
    fun requireTrue(condition: Boolean) {
        if (!condition) {
            throw IOException("下载范围或长度不匹配")
        }
    }

    @JvmStatic
    fun parseContentRange(
        statusCode: Int,
        requestedStart: Long,
        bodyLength: Long,
        contentRange: String?,
        expectedTotal: Long
    ): RangeSpec {
        return when (statusCode) {
            200 -> {
                // A full response may disagree in size with the expected total only when one of
                // the two sizes is unknown.
                requireTrue(expectedTotal <= 0L || bodyLength < 0L || bodyLength == expectedTotal)
                // The total falls back from the body length to the expected total, then to -1. For
                // example, `bodyLength` -1 and `expectedTotal` 500 give a total of 500.
                RangeSpec(
                    0L,
                    if (bodyLength >= 0L) bodyLength else expectedTotal.takeIf { it > 0L } ?: -1L,
                    bodyLength,
                    false
                )
            }
            206 -> {
                val matched = contentRange?.let { RANGE_PARTIAL_PATTERN.matchEntire(it) }
                    ?: throw IOException("下载范围缺失")
                // `toLongOrNull` turns a digit run too long for a `Long` into an `IOException`
                // rather than a `NumberFormatException`.
                val responseStart = matched.groupValues[1].toLongOrNull() ?: throw IOException("下载范围溢出")
                val responseEnd = matched.groupValues[2].toLongOrNull() ?: throw IOException("下载范围溢出")
                val responseTotal = if (matched.groupValues[3] == "*") {
                    expectedTotal
                } else {
                    // An over-long total becomes -1, which then fails the end-below-total check.
                    matched.groupValues[3].toLongOrNull() ?: -1L
                }
                // The server must start exactly at the requested offset, and the inclusive end
                // must lie inside the total. Because the end is at least 0, a total of 0 or less
                // (for example "*" with no expected size) always fails.
                requireTrue(
                    responseStart == requestedStart &&
                        responseStart >= 0L &&
                        responseEnd >= responseStart &&
                        responseEnd < responseTotal
                )
                // The end is inclusive, so "bytes 100-199" gives 100 bytes.
                val contentLength = (responseEnd - responseStart) + 1L
                requireTrue(bodyLength < 0L || bodyLength == contentLength)
                requireTrue(expectedTotal <= 0L || responseTotal == expectedTotal)
                RangeSpec(responseStart, responseTotal, contentLength, false)
            }
            416 -> {
                val total = contentRange?.let { RANGE_UNSATISFIED_PATTERN.matchEntire(it)?.groupValues?.get(1)?.toLongOrNull() }
                requireTrue(total != null && total == requestedStart && expectedTotal > 0L && total == expectedTotal)
                // `requireNotNull` cannot fail after the check above. A content length of 0 plus
                // the flag tell the caller to skip writing.
                RangeSpec(requestedStart, requireNotNull(total), 0L, completedWithoutWrite = true)
            }
            else -> throw HttpStatusException(statusCode)
        }
    }

}
