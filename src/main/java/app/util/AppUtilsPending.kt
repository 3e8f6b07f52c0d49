// Members of app.util.AppUtils that nothing in the app calls, moved out unchanged so the rest of the class
// compiles: they are written against library internals under scrambled names that exist nowhere in the project
// (Readium's error types q00.f_2/n_2, n6.g_2, Sentry's UrlUtils details io.sentry.util.LogWriterSetup, the Realm/kbson
// 128-bit decimal zy.e_2). This file is on build/excluded.txt until those classes exist.
package app.util

import java.net.URI

private class AppUtilsPending {
    companion object {
        /**
         * Describes an error and, recursively, its chain of causes.
         *
         * @param error The error to describe
         * @return A multiline string describing the full error chain
         */
        @JvmStatic
        fun describeExceptionChain(error: q00.f_2): String {
            if (error is q00.n_2) {
                return describeThrowable(error.a)
            }
            // Here a null message prints as the text "null", unlike describeThrowable.
            val description = getNestedSimpleName(error.javaClass) + ": " + error.message
            val cause = error.a()
            if (cause != null) {
                return description + "\n" + describeExceptionChain(cause)
            }
            return description
        }

        @JvmStatic
        fun filterEnabledKeys(m: Map<String, n6.g_2?>, keys: Function1<String, Boolean>): ArrayList<String> {
            val set = LinkedHashMap<String, n6.g_2?>()
            for ((key, value) in m) {
                // A null map value throws NullPointerException here.
                val flag = value?.b!!
                // Only entries with both b and c false are kept. The LinkedHashMap keeps the map's
                // iteration order.
                if (!flag && !value!!.c) {
                    set[key] = value
                }
            }
            val list = ArrayList<String>()
            for (str in set.keys) {
                if (keys(str)) list.add(str)
            }
            return list
        }

        @JvmStatic
        fun parseUrl(url: String): io.sentry.util.LogWriterSetup {
            return try {
                val uri = URI(url)
                // Only absolute URIs are checked with toURL. A relative one goes straight to being
                // split.
                if (uri.isAbsolute) {
                    // Validate that the absolute URI can be safely converted to URL
                    try {
                        uri.toURL()
                    } catch (e: Exception) {
                        return io.sentry.util.LogWriterSetup(null, null, null, 0)
                    }
                }
                // Without a scheme no "://" is added, so a relative URI keeps its authority and
                // path as given.
                val scheme = if (uri.scheme == null) "" else "${uri.scheme}://"
                // User info in the authority is masked before the URL is rebuilt. Query and
                // fragment stay raw, still percent-encoded.
                val authority = maskCredentials(uri.rawAuthority ?: "")
                val path = uri.rawPath ?: ""
                io.sentry.util.LogWriterSetup(
                    "$scheme$authority$path",
                    uri.rawQuery,
                    uri.rawFragment,
                    0,
                )
            } catch (e: Exception) {
                // Any parse failure, including URISyntaxException, yields a value with all parts
                // null.
                io.sentry.util.LogWriterSetup(null, null, null, 0)
            }
        }

        @JvmStatic
        fun parseUInt128(value: String): zy.e_2 {
            // An empty string throws IllegalArgumentException. A string of only zeros returns the
            // zero value.
            require(value.isNotEmpty())
            var s = value
            var result = zy.e_2.c

            // removing leading zeros
            if (s[0] == '0') {
                // early return for all zeros
                if (s.length == 1) return result

                // removing all leading zeros, if after removal s is empty it means it was all zeros
                s = Regex("^0+").replaceFirst(s, "")
                if (s.isEmpty()) return result
            }

            while (s.isNotEmpty()) {
                // Picking the odd-length prefix first leaves every later chunk exactly 9 digits.
                // For "12345678901" (11 digits) the chunks are "12" then "345678901". The first
                // multiply by 10^9 acts on zero, so the short chunk is added unscaled.
                val chunkSize = (s.length % 9) // size of first chunk
                    .takeIf { it != 0 }        // = 1 .. 9
                    ?: 9                       // = 9

                val part = s.substring(0, chunkSize)
                // A chunk holds at most 9 digits, so at most 999,999,999, which fits a UInt. A
                // non-digit character makes this throw NumberFormatException.
                val chunk = part.toUInt()

                // 128-bit multiplication of the current value by 10^9, split into 32-bit limbs
                val high = result.a
                val low = result.b
                // 10^9 fits in 32 bits, so a 32-bit limb times it is below 2^32 * 10^9 ≈ 4.3e18.
                // Adding a 32-bit carry still fits a signed Long.
                val multiplier = 1_000_000_000L and 0xffffffffL
                val p0 = (low and 0xffffffffL) * multiplier
                val p1 = (low ushr 32) * multiplier + (p0 ushr 32)
                val p2 = (high and 0xffffffffL) * multiplier + (p1 ushr 32)
                // The low 64 bits are the low 32 bits of p1 above the low 32 bits of p0.
                val productLow = (p1 shl 32) + (p0 and 0xffffffffL)
                // Any bits above 128 are dropped here. The check after the add is what turns such
                // overflow into a failure.
                var newHigh = (((high ushr 32) * multiplier + (p2 ushr 32)) shl 32) + (p2 and 0xffffffffL)

                // adding the chunk, carrying into the high part on unsigned overflow
                val newLow = chunk.toLong() + productLow
                // The sum is compared as unsigned. A result smaller than one addend means it
                // wrapped, so one is carried into the high half.
                if (newLow.toULong() < productLow.toULong()) {
                    newHigh += 1L
                }
                val next = zy.e_2(newHigh, newLow)

                // the value must not shrink, otherwise it overflowed 128 bits
                require(next.a(result) >= 0)

                // removing parsed part and going to the next chunk
                s = s.substring(chunkSize)
                result = next
            }
            return result
        }

    }
}
