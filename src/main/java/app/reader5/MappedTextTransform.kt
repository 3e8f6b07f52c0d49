/*
 * A single function object whose mode, fixed at construction, picks one conversion per call.
 * Several modes are regex replacement callbacks: quoting literals, normalizing language-tagged
 * spans, closing tags and rewriting brace-marked math. Others pack two 32-bit values into one Long
 * or unpack them. The rest run a callback, update state or only type-check their argument. Each
 * branch casts the argument to the type it expects, so a mismatched value throws
 * ClassCastException. A mode with no branch falls through to the final conversion.
 */
package app.reader5

import textmath.MathDetector
import java.util.regex.Pattern
import kotlin.math.roundToLong

/** Function object whose behaviour is selected by [mode]. */
class MappedTextTransform(val mode: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (mode) {
            1 -> {
                val prefs = value as qx.h_2
                // Mode 1 only clears field c on the given object and returns Unit.
                prefs.c = false
                return Unit
            }
            0 -> {
                // Escapes the whole string so that a regex built from it matches it literally,
                // metacharacters included.
                return Pattern.quote(value as String)
            }
            2 -> {
                val slice = value as TimeSlice
                // Seconds are scaled to milliseconds and then truncated toward zero by toLong.
                val startMs = (slice.startSeconds / 0.001).toLong()
                val endMs = (slice.endSeconds / 0.001).toLong()
                return "${slice.source}@$startMs-$endMs#${slice.fragment}"
            }
            4 -> {
                val whole = value as RegexMatch
                val startPart = whole.groupValues[2]
                // Group 2 is split into specs. Only a spec starting with "shebrew", in any case,
                // lets group 3 be normalized between the unchanged groups 1 and 4.
                val langSpecs = HebrewNormalizer.whitespace.split(startPart)
                if (langSpecs.isNotEmpty()) {
                    if (langSpecs.find { t -> t.startsWith("shebrew", true) } == null) {
                        return whole.getText()
                    }
                    return (whole.groupValues[1]) + HebrewNormalizer.normalize2(whole.groupValues[3]) + whole.groupValues[4]
                } else {
                    return whole.getText()
                }
            }
            3 -> {
                val whole = value as RegexMatch
                val startPart = whole.groupValues[2]
                // This has the same shape as mode 4, but it splits on
                // DefaultSupplier.listSeparator and needs a spec starting with "SGREEK".
                val langSpecs = DefaultSupplier.listSeparator.split(startPart)
                if (langSpecs.isNotEmpty()) {
                    if (langSpecs.find { t -> t.startsWith("SGREEK", true) } == null) {
                        return whole.getText()
                    }
                    return (whole.groupValues[1]) + DefaultSupplier.normalize(whole.groupValues[3]) + whole.groupValues[4]
                } else {
                    return whole.getText()
                }
            }
            5 -> {
                val whole = value as RegexMatch
                val tag = whole.groupValues[1]
                // Trailing whitespace is trimmed first so an already self-closed tag is detected.
                // Tag "br" with content " id=a " becomes "<br id=a/>".
                val content = whole.groupValues[2].trimEnd()
                return if (content.endsWith("/")) {
                    whole.getText()
                } else {
                    "<" + tag + content + "/>"
                }
            }
            6 -> {
                // Modes 6, 8 and 9 only check the argument's type by casting, then return Unit.
                value as Boolean
                return Unit
            }
            7 -> {
                val st = value as String
                // Only these exact uppercase hex entities become the U+202A to U+202C bidi
                // controls. "&#x202a;" stays unchanged.
                return st.replace("&#x202A;", "\u202A", false)
                    .replace("&#x202B;", "\u202B", false)
                    .replace("&#x202C;", "\u202C", false)
            }
            8 -> {
                value as Throwable
                return Unit
            }
            9 -> {
                value as Throwable
                return Unit
            }
            10 -> {
                val m = value as MatchResult
                val value = m.value
                var full = value
                val tripleStarts = full.indexOf("}}}")
                // Operator characters right after the closing braces are moved in front of them.
                if (tripleStarts >= 0) {
                    val strStart = tripleStarts + "}}}".length
                    var strEnd = strStart
                    // For "x}}}+y", tripleStarts is 1, the scan runs from 4 and stops at 5, so
                    // full becomes "x+}}}y".
                    while (strEnd < full.length && "()\\/=|+".contains(full[strEnd]))
                        strEnd += 1
                    if (strEnd != strStart) {
                        full = full.substring(strStart, strEnd).let { nonAlphaPart ->
                            full.substring(0, tripleStarts).let { nonMathPart ->
                                full.substring(strEnd).let { mathPart ->
                                    nonMathPart + nonAlphaPart + "}}}" + mathPart
                                }
                            }
                        }
                    }
                }
                // Braces are dropped only for the checks below. The normalized result is built
                // from full, which keeps them.
                val stripped: String = full.replace("{{{", "").replace("}}}", "")
                // expr keeps only ASCII letters, and the input is normalized only if at least two
                // are present.
                val expr: String = stripped.toList()
                    .filter { it in 'a'..'z' || it in 'A'..'Z' }.joinToString("")
                val containsMath: Boolean = stripped.indices.any {
                    val char = stripped[it]
                    "#\$%|".contains(char) || ("()\\+".contains(char) && MathDetector.isOperatorAt(it, stripped))
                }
                val containsChem: Boolean = stripped.indices.any { stripped[it] == '/' && MathDetector.isOperatorAt(it, stripped) }
                // The match is normalized if it has a math sign, or a slash operator together with
                // an expr starting with 'j'. Otherwise the original match text is returned.
                return if (expr.length >= 2 && (containsMath || (containsChem && expr.startsWith('j')))) DefaultSupplier.normalize(full) else m.value
            }
            11 -> {
                // The nullable cast accepts null as well as an instance. Nothing else is done.
                value as z.i_2?
                return Unit
            }
            12 -> {
                val state = value as z.y0_2
                // Field g is read before and after the call so that only a change triggers the
                // follow-up below.
                val oldDuration = state.g
                ((z.t1_2.b as Lazy<*>).value as s1.u_2).d(state, z.t1_2.a, state.h)
                val newDuration = state.g
                if (oldDuration != newDuration) {
                    val animation = state.o
                    if (animation != null) {
                        // If animation.a exceeds the new value, b1 runs. Otherwise the new value
                        // goes into g, and h is recomputed from it only when b is null.
                        if (animation.a > newDuration) {
                            state.b1()
                        } else {
                            animation.g = newDuration
                            if (animation.b == null) {
                                animation.h = ((1.0 - animation.e.a(0)) * state.g).roundToLong()
                            }
                        }
                    } else if (newDuration != 0L) {
                        // With no animation, e1 runs only when the new value is nonzero.
                        state.e1()
                    }
                }
                return Unit
            }
            13 -> {
                (value as ()->Unit).invoke()
                return Unit
            }
            14 -> {
                return z.l(((value as Float)))
            }
            15 -> {
                return z.l(((value as Int).toFloat()))
            }
            16 -> {
                return ((value as z.l).a).toInt()
            }
            17 -> {
                return z.l((value as s3.f_2).a)
            }
            18 -> {
                return s3.f_2((value as z.l).a)
            }
            19 -> {
                value as s3.g_2
                return z.m(
                    s3.g_2.a(value.a),
                    s3.g_2.b(value.a),
                )
            }
            20 -> {
                with(value as z.m) {
                    // b's bits are masked to the low 32 so that sign extension from a negative
                    // float cannot overwrite a in the high half. Modes 22 and 24 pack the same
                    // way.
                    return s3.g_2((a.toRawBits().toLong() shl 32) or (b.toRawBits().toLong() and 0xffffffffL))
                }
            }
            21 -> {
                value as a2.e_2
                // This is the inverse of the packing: the high 32 bits become the first float and
                // the low 32 bits the second. Mode 23 does the same.
                return z.m(
                    Float.fromBits((value.a shr 32).toInt()),
                    Float.fromBits((value.a and 0xffffffffL).toInt()),
                )
            }
            22 -> {
                with(value as z.m) {
                    return a2.e_2((a.toRawBits().toLong() shl 32) or (b.toRawBits().toLong() and 0xffffffffL))
                }
            }
            23 -> {
                value as a2.b_2
                return z.m(
                    Float.fromBits((value.a shr 32).toInt()),
                    Float.fromBits((value.a and 0xffffffffL).toInt()),
                )
            }
            24 -> {
                with(value as z.m) {
                    return a2.b_2((a.toRawBits().toLong() shl 32) or (b.toRawBits().toLong() and 0xffffffffL))
                }
            }
            25 -> {
                with(value as s3.k_2) {
                    // Each half is read back as a signed 32-bit int before it is converted to a
                    // float. Mode 27 does the same.
                    return z.m(
                        (a shr 32).toInt().toFloat(),
                        (a and 0xffffffffL).toInt().toFloat(),
                    )
                }
            }
            26 -> {
                with(value as z.m) {
                    // (3.6, -2.0) rounds to 4 and -2 and packs as 0x00000004FFFFFFFE. Mode 25
                    // reads that back as (4.0, -2.0).
                    return s3.k_2(
                        (Math.round(a).toLong() shl 32) or (Math.round(b).toLong() and 0xffffffffL)
                    )
                }
            }
            27 -> {
                with(value as s3.m) {
                    return z.m(
                        (a shr 32).toInt().toFloat(),
                        (a and 0xffffffffL).toInt().toFloat(),
                    )
                }
            }
            28 -> {
                with(value as z.m) {
                    // Negative sizes are clamped to zero before packing, so both halves come out
                    // nonnegative.
                    val width = Math.round(a).coerceAtLeast(0)
                    val height = Math.round(b).coerceAtLeast(0)
                    return s3.m((width.toLong() shl 32) or (height.toLong() and 0xffffffffL))
                }
            }
        }
        // Every mode without a branch above reaches this point, including values below 0 or above
        // 28.
        value as a2.c_2
        return z.o_2(value.a, value.b, value.c, value.d)
    }
}
