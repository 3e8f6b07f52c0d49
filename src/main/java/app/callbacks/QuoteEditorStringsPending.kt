/*
 * Maps an integer selector to a single value through invoke, with no state beyond that selector,
 * so each call builds its result anew. Most cases return a constant, a null or a newly built
 * object. A few do more work: case 18 assembles a thirteen-entry set of text styles from one base
 * style and family, case 19 reads the current time and turns it into calendar fields in the device
 * zone, and case 20 passes a string resource to ca.a_2.d.
 */
package app.callbacks

import app.ui.f6_2
import app.ui.g4_2
import app.ui.g6_2
import app.ui.t4_2
import com.pelnetec.talnenia.R
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/** Members of QuoteEditorStrings that nothing in the app calls (no constructor call with these selectors); moved out unchanged: they need Compose internals and classes that exist nowhere. */
private class QuoteEditorStringsPending(val selector: Int) {
    /**
     * Selector 16 throws NullPointerException instead of returning a value, so a caller must not
     * treat every selector as safe to evaluate.
     */
    fun invoke(): Any? {
        // Selector 2, selectors 21 to 27, negatives and anything above 28 have no branch and reach
        // the else, which returns Unit.
        return when (selector) {
            0 -> ax.e_2.c
            1 -> null
            3 -> an.i0_2.UNKNOWN
            4 -> null
            5 -> b0.j0_2.a
            6 -> b0.t1_2()
            7 -> b0.f2_2(0)
            8 -> b1.e1_2.d(0L, 0L, 0L, 0L, 4095)
            9 -> 1.0f
            10 -> b1.r1_2.a
            11 -> s3.f_2(0)
            12 -> true
            13 -> g4_2(b2.w_2.l, null)
            14 -> null
            15 -> t4_2(o0.g_2.a(4f), o0.g_2.a(4f), o0.g_2.a(0))
            16 -> throw NullPointerException()
            17 -> g6_2.a
            18 -> {
                val base = g6_2.a
                val family = j3.j_2.a
                // This holds 13 styles with sizes from 96 down to 10, each with its own line
                // height and letter spacing.
                f6_2(
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(96), j3.s.g, null, lg.b_2.i(-1.5), 0, lg.b_2.j(112), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(60), j3.s.g, null, lg.b_2.i(-0.5), 0, lg.b_2.j(72), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(48), j3.s.h_3, null, lg.b_2.j(0), 0, lg.b_2.j(56), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(34), j3.s.h_3, null, lg.b_2.i(0.25), 0, lg.b_2.j(36), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(24), j3.s.h_3, null, lg.b_2.j(0), 0, lg.b_2.j(24), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(20), j3.s.i, null, lg.b_2.i(0.15), 0, lg.b_2.j(24), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(16), j3.s.h_3, null, lg.b_2.i(0.15), 0, lg.b_2.j(24), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(14), j3.s.i, null, lg.b_2.i(0.1), 0, lg.b_2.j(24), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(16), j3.s.h_3, null, lg.b_2.i(0.5), 0, lg.b_2.j(24), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(14), j3.s.h_3, null, lg.b_2.i(0.25), 0, lg.b_2.j(20), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(14), j3.s.i, null, lg.b_2.i(1.25), 0, lg.b_2.j(16), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(12), j3.s.h_3, null, lg.b_2.i(0.4), 0, lg.b_2.j(16), null, null, 16646009), family),
                    g6_2.a(f3.t0_2.a(base, 0L, lg.b_2.j(10), j3.s.h_3, null, lg.b_2.i(1.5), 0, lg.b_2.j(16), null, null, 16646009), family)
                )
            }
            // The epoch milliseconds become an instant of seconds plus nanoseconds, then a
            // LocalDateTime in the zone, and the year, month, day and weekday of that local time
            // are what get passed on.
            19 -> {
                // The zone comes from ZoneId.systemDefault() on each call, so a changed device
                // zone takes effect on the next call.
                val nowMillis = kw.h_2.a.b().a()
                val zone = ex.x_2.b(ZoneId.systemDefault())
                val instant = kw.j_2.j(nowMillis)
                val time = try {
                    // Seconds plus the nanosecond part keep sub-second precision in the local
                    // time.
                    LocalDateTime.ofInstant(Instant.ofEpochSecond(instant.a, instant.b.toLong()), zone.a)
                        .also { ex.t_2(it) }
                } catch (e: DateTimeException) {
                    // Only DateTimeException is rewrapped; other failures propagate unchanged.
                    throw a3.e_2(e)
                }
                // java.time months run 1 to 12, so subtracting 1 gives a zero-based index;
                // month.ordinal + 1 restores 1 to 12.
                val month = ex.w_2.entries[time.month.value - 1]
                // Because entries[i].ordinal is always i, the weekday trace is direct: Sunday has
                // value 7, maps to index 6 and ordinal 6, and (6 + 1) % 7 gives 0. Monday has
                // value 1 and ends as 1.
                val dayOfWeek = ex.k_2.entries[time.dayOfWeek.value - 1]
                // Weekday counted from Sunday = 0
                xn.c_2(time.year, month.ordinal + 1, time.dayOfMonth, (dayOfWeek.ordinal + 1) % 7)
            }
            // The return value of ca.a_2.d is ignored here, so this selector always yields Unit.
            20 -> {
                ca.a_2.d(R.string.quote_generate_failed)
                Unit
            }
            // Whatever n10.j0_2.e() returns is passed back unchanged as the result.
            28 -> n10.j0_2.e()
            else -> Unit
        }
    }
}
