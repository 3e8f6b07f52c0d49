/*
 * Static helpers with no shared state, each usable alone and in any order: they clear an array
 * slice, test an elliptic-curve point over a prime field, render an array slice as bracketed text,
 * decode and validate a URL path, normalize a 64-digit hex digest, and look up a view by id below
 * a parent.
 */
package app.util2

import android.view.View
import android.view.ViewGroup

import java.math.BigInteger
import java.net.URLDecoder
import java.security.spec.ECFieldFp
import java.security.spec.ECParameterSpec
import java.util.Locale

abstract class ComposeUtils {

    companion object {

        @JvmStatic
        fun clearRange(from: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // The range is half-open, so nothing happens when fromIndex is at least toIndex;
            // bounds outside the array throw.
            for (i in fromIndex until toIndex) {
                from[i] = null
            }
        }

        @JvmStatic
        fun isPointOnCurve(x: BigInteger, y: BigInteger, ecParameterSpec: ECParameterSpec): Boolean {
            // Tests y² ≡ x³ + a·x + b (mod p); for p=7, a=2, b=3, the point (2, 1) passes, since
            // 15 mod 7 = 1 = 1². A field that is not ECFieldFp makes the cast throw.
            val curve = ecParameterSpec.curve
            val tempInfo = curve.a
            val tempInfo2 = curve.b
            val maxValue = (curve.field as ECFieldFp).p
            return y.pow(2)
                .mod(maxValue) == x.pow(3)
                .add(tempInfo.multiply(x))
                .add(tempInfo2)
                .mod(maxValue)
        }

        @JvmStatic
        fun arrayToString(objectArray: Array<Any?>, startOffset: Int, length: Int, collection: Collection<*>): String {
            // The capacity is only a size hint; the builder grows as needed.
            val arrayToString = StringBuilder(length * 3 + 2)
            var str = "["
            arrayToString.append(str)
            for (index in 0 until length) {
                if (index > 0) {
                    str = ", "
                    arrayToString.append(str)
                }
                val obj = objectArray[startOffset + index]
                // The identity check writes a marker instead of calling that collection's own
                // toString, so a collection holding itself does not recurse. Elements 1 and null
                // give "[1, null]".
                if (obj === collection) {
                    str = "(this Collection)"
                    arrayToString.append(str)
                } else {
                    arrayToString.append(obj)
                }
            }
            str = "]"
            arrayToString.append(str)
            return arrayToString.toString()
        }

        @JvmStatic
        fun sanitizePath(raw: String): String? {
            // Strip query and fragment, then the leading '/'.
            val clean = raw.substringBefore('?').substringBefore('#').trimStart('/')
            // Empty segments survive, so "a//b" keeps an empty part, and an empty input returns
            // "".
            val parts = clean.split('/')
            val safe = ArrayList<String>(parts.size)
            for (p in parts) {
                // Keep '+' literal, URLDecoder would turn it into a space.
                val enc = p.replace("+", "%2B")
                val dec = try {
                    URLDecoder.decode(enc, "UTF-8")
                } catch (e: Throwable) {
                    // This returns from sanitizePath itself, rejecting the whole path.
                    return null // malformed percent-encoding => reject
                }
                // Reject traversal, separators, replacement and control characters.
                if (dec == "." || dec == "..") return null
                for (c in dec) {
                    if (c == '/' || c == '\\' || c == '?' || c == '#' || c == '\ufffd' ||
                        Character.isISOControl(c)
                    ) return null
                }
                safe.add(dec)
            }
            // For example, "/a%20b/c?x=1" becomes "a b/c".
            return safe.joinToString("/")
        }

        @JvmStatic
        fun normalizeHexDigest(raw: String): String? {
            // Colon separators are dropped first, so "ab:cd:…" in 32 pairs becomes 64 uppercase
            // digits.
            val s = raw.replace(":", "").trim().uppercase(Locale.ROOT)
            return if (s.length == 64 && s.all { it in '0'..'9' || it in 'A'..'F' }) s else null
        }

        @JvmStatic
        fun findViewInChildren(id: Int, view: View): View? {
            // The parent's own id is never matched, but findViewById on each child also searches
            // that child's descendants.
            if (view !is ViewGroup) {
                return null
            }
            val childCount = view.childCount
            for (index in 0 until childCount) {
                val found = view.getChildAt(index).findViewById<View>(id)
                if (found != null) {
                    return found
                }
            }
            return null
        }
    }
}
