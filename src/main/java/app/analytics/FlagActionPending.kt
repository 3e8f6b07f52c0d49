package app.analytics

import com.stripe.android.link.LinkControllerInteractor
import com.stripe.android.paymentsheet.ui.j
import com.stripe.android.paymentsheet.verticalmode.q

/**
 * Members of FlagAction that nothing in the app calls (callers build kinds 2 and 8 only); moved out
 * unchanged: kinds 3, 4 and 5 are Stripe Link/payment-sheet internals, and the else branch is a
 * Compose canvas drawing (d2, b2 draw-scope internals under obfuscated names that exist nowhere).
 */
private class FlagActionPending(
    val kind: Int,
    val flag: Boolean,
) {
    fun invoke(p1: Any?): Any? {
        when (kind) {
            3 -> {
                return LinkControllerInteractor.d(flag, p1 as LinkControllerInteractor.State)
            }
            4 -> {
                return j(flag, p1 as c3.b0_2)
            }
            5 -> {
                return q(flag, p1 as c3.b0_2)
            }
            else -> {
                // bolt-shaped path; a diagonal slash is drawn over it while the flag is off
                val scope = p1 as d2.d_2
                // Every vertex is a fraction of the current draw size, so the shape scales with
                // the canvas. On a 100x200 canvas the first point is (57, 6).
                val path = b2.o_2.a()
                val size = scope.c()
                // The size packs two floats into one Long: width in the high 32 bits and height in
                // the low 32 bits.
                val x1 = java.lang.Float.intBitsToFloat((size shr 32).toInt()) * 0.57f
                val y1 = java.lang.Float.intBitsToFloat((size and 0xFFFFFFFFL).toInt()) * 0.03f
                val s1 = path.a
                s1.moveTo(x1, y1)
                val size2 = scope.c()
                val x2 = java.lang.Float.intBitsToFloat((size2 shr 32).toInt()) * 0.18f
                val y2 = java.lang.Float.intBitsToFloat((size2 and 0xFFFFFFFFL).toInt()) * 0.55f
                path.e(x2, y2)
                val size3 = scope.c()
                val x3 = java.lang.Float.intBitsToFloat((size3 shr 32).toInt()) * 0.47f
                val y3 = java.lang.Float.intBitsToFloat((size3 and 0xFFFFFFFFL).toInt()) * 0.55f
                path.e(x3, y3)
                val size4 = scope.c()
                val x4 = java.lang.Float.intBitsToFloat((size4 shr 32).toInt()) * 0.35f
                val y4 = java.lang.Float.intBitsToFloat((size4 and 0xFFFFFFFFL).toInt()) * 0.97f
                path.e(x4, y4)
                val size5 = scope.c()
                val x5 = java.lang.Float.intBitsToFloat((size5 shr 32).toInt()) * 0.82f
                val y5 = java.lang.Float.intBitsToFloat((size5 and 0xFFFFFFFFL).toInt()) * 0.42f
                path.e(x5, y5)
                val size6 = scope.c()
                val x6 = java.lang.Float.intBitsToFloat((size6 shr 32).toInt()) * 0.55f
                val y6 = java.lang.Float.intBitsToFloat((size6 and 0xFFFFFFFFL).toInt()) * 0.42f
                path.e(x6, y6)
                // Closing joins the last vertex at (0.55, 0.42) back to the start, which gives six
                // vertices.
                s1.close()
                d2.d_2.j0(scope, path, b2.w_2.f, null, 60)
                // The line runs from corner (0,0) to the full size, for example (100,200).
                // floatToRawIntBits(0.0f) is 0, so the start packs to 0.
                if (!flag) {
                    // This packing mirrors the size layout: x goes into the high half and y is
                    // masked into the low half.
                    val offX = java.lang.Float.floatToRawIntBits(0.0f)
                    val offY = java.lang.Float.floatToRawIntBits(0.0f)
                    val size7 = scope.c()
                    val endX = java.lang.Float.floatToRawIntBits(java.lang.Float.intBitsToFloat((size7 shr 32).toInt()))
                    val size8 = scope.c()
                    val endY = java.lang.Float.floatToRawIntBits(java.lang.Float.intBitsToFloat((size8 and 0xFFFFFFFFL).toInt()))
                    d2.d_2.u0(scope,
                        b2.w_2.b,
                        offX.toLong().shl(32).or(offY.toLong().and(4294967295L)),
                        endX.toLong().shl(32).or(endY.toLong().and(4294967295L)),
                        scope.W(5),
                        0, 496)
                }
                // This second pass draws over the first. The two passes differ in color and in the
                // value passed to scope.W, 5 and then 2, so their order matters.
                if (!flag) {
                    val offX = java.lang.Float.floatToRawIntBits(0.0f)
                    val offY = java.lang.Float.floatToRawIntBits(0.0f)
                    val size9 = scope.c()
                    val endX = java.lang.Float.floatToRawIntBits(java.lang.Float.intBitsToFloat((size9 shr 32).toInt()))
                    val size10 = scope.c()
                    val endY = java.lang.Float.floatToRawIntBits(java.lang.Float.intBitsToFloat((size10 and 0xFFFFFFFFL).toInt()))
                    d2.d_2.u0(scope,
                        b2.w_2.f,
                        offX.toLong().shl(32).or(offY.toLong().and(4294967295L)),
                        endX.toLong().shl(32).or(endY.toLong().and(4294967295L)),
                        scope.W(2),
                        0, 496)
                }
            }
        }
        return Unit
    }
}
