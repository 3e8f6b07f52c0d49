package app.callbacks

import app.callbacks.e1_2
import android.content.Context
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.ui.c4_2
import app.ui.q3_2
import kotlin.Unit

/** Members of ActionDispatcher2 that nothing in the app calls (no constructor call with these selectors; callers use 9, 11, 14, 18); moved out unchanged: they need Compose internals (geometry, animation keyframes, composition locals) or classes that exist nowhere. */
private class ActionDispatcher2Pending(
    val selector: Int
) {
    fun invoke(input: Any?): Any? {
        return when (selector) {
            0 -> {
                // Here and below, a non-null cast means null or a wrong-typed input throws
                // ClassCastException or NullPointerException instead of being skipped.
                val offset = input as a2.b_2
                val packed = offset.a

                // Both halves holding the NaN pattern mark an unspecified offset
                if ((packed and 0x7FFFFFFF7FFFFFFFL) != 0x7FC000007FC00000L) {
                    z.m(
                        Float.fromBits((packed shr 32).toInt()),
                        Float.fromBits((offset.a and 0xFFFFFFFFL).toInt())
                    )
                } else {
                    e1_2.a
                }
            }
            1 -> {
                val vector = input as z.m
                val x = vector.a
                val y = vector.b
                // x fills the high 32 bits and y the low 32, which is the layout selector 0
                // unpacks.
                val packed = (x.toRawBits().toLong() shl 32) or
                        (y.toRawBits().toLong() and 0xFFFFFFFFL)
                a2.b_2(packed)
            }
            2 -> {
                input as k3.x_2
                Unit
            }
            // The input is not read; the result is always COMPLETED.
            3 -> an.c_2.COMPLETED
            16 -> {
                (input as u2.h0_2).a()
                Unit
            }
            17 -> {
                input as s2.o1_2
                Unit
            }
            19 -> {
                val scope = input as g1.s1_2
                val context = g1.i_2.B(scope, AndroidCompositionLocals_androidKt.b) as Context
                val density = g1.i_2.B(scope, v2.g1_2.h) as s3.c_2
                val config = g1.i_2.B(scope, b0.u1_2.a) as b0.t1_2?
                if (config == null) null else b0.m(context, density, config.a, config.b)
            }
            20 -> {
                (input as c3.b0_2).a(c3.w_2.c, c3.i_2.c)
                Unit
            }
            21 -> {
                b0.f2_2(input as Int)
            }
            22 -> {
                c3.y_2.i(input as c3.b0_2, 0)
                Unit
            }
            23 -> {
                input as b1.d2_2
                true
            }
            24 -> {
                input as q3_2
                true
            }
            25 -> {
                val keyframes = input as z.i0_2
                // Total length is 1332; value 0 sits at time 0 and 290 at 666, the midpoint.
                keyframes.a = 1332
                keyframes.a(0.0f, 0).b = c4_2.b
                keyframes.a(290.0f, 666)
                Unit
            }
            26 -> {
                val keyframes = input as z.i0_2
                keyframes.a = 1332
                // Same 1332 length as selector 25, but holds 0 until 666 and reaches 290 at the
                // end.
                keyframes.a(0.0f, 666).b = c4_2.b
                // This reads back the 1332 length set above, so the last keyframe moves if that
                // length changes.
                keyframes.a(290.0f, keyframes.a)
                Unit
            }
            27 -> {
                input as b1.i2_2
                true
            }
            28 -> {
                (input as c3.b0_2).a(c3.w_2.l_2, true)
                Unit
            }
            else -> {
                input as f3.p0_2
                Unit
            }
        }
    }
}
