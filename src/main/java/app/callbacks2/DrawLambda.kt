/*
 * Holds one Float and one context object and, on invoke, picks a behaviour by caseIndex. The cases
 * set range semantics, scale a packed size into a MutableState, draw a bottom line, delegate
 * placement, draw a ring, or advance a frame-driven clock. What scale and context mean depends on
 * the case, and each branch casts context and the argument to its own types, so a mismatched
 * pairing fails with a ClassCastException. Several branches pack two floats into one Long, with
 * the raw bits of x or width in the high 32 bits and y or height in the low 32.
 */
package app.callbacks2

import com.google.android.gms.internal.measurement.b4_2
import com.stripe.android.common.nfcscan.ui.NfcCoilKt

/**
 * 按 caseIndex 分发的合并回调，scale 与 context 的含义随分支而定。
 */
public final class DrawLambda(
    val scale: Float,
    val context: Any?,
    val caseIndex: Int,
) : (Any?) -> Any {

    /**
     * Takes context and scale in the other order; both constructors build identical instances from
     * the same values.
     */
    constructor(context: Any?, scale: Float, caseIndex: Int) : this(scale, context, caseIndex)

    override fun invoke(p1: Any?): Any {
        when (this.caseIndex) {
            0 -> {
                // 设置进度范围语义，数值先限制在范围之内
                val range = this.context as rt.d_2
                val semantics = p1 as c3.b0_2
                // The value from b4_2.o is cast to Number and converted to Float before being
                // paired with the range.
                val rangeInfo = c3.i_2(
                    (b4_2.o(this.scale, range) as Number).toFloat(),
                    range,
                )
                semantics.a(c3.w_2.c, rangeInfo)
                return Unit
            }
            1 -> {
                // 按比例缩放尺寸，只在数值变化时写回状态
                val stateHolder = this.context as androidx.compose.runtime.MutableState<Any?>
                val dimensionsPair = p1 as a2.e_2
                // Width comes from the high 32 bits and height from the low 32; a size of 100x50
                // with scale 2 gives a target of 200x100.
                val effectiveWidth = java.lang.Float.intBitsToFloat((dimensionsPair.a shr 32).toInt()) * this.scale
                val effectiveHeight = java.lang.Float.intBitsToFloat(
                    (dimensionsPair.a and 4294967295L).toInt(),
                ) * this.scale

                // Comparing both halves first skips setValue when the scaled size already matches,
                // so an equal value is never written back.
                if (java.lang.Float.intBitsToFloat(((stateHolder.getValue() as a2.e_2).a shr 32).toInt()) != effectiveWidth ||
                    java.lang.Float.intBitsToFloat(
                        ((stateHolder.getValue() as a2.e_2).a and 4294967295L).toInt(),
                    ) != effectiveHeight
                ) {
                    val rawWidth = java.lang.Float.floatToRawIntBits(effectiveWidth).toLong() and 4294967295L
                    val rawHeight = java.lang.Float.floatToRawIntBits(effectiveHeight).toLong() and 4294967295L
                    stateHolder.setValue(
                        a2.e_2(0L or (rawWidth shl 32) or rawHeight),
                    )
                }
                return Unit
            }
            2 -> {
                // 先绘制内容，再在底部绘制一条横线
                val border = this.context as y_2
                val drawScope = p1 as u2.h0_2
                drawScope.a()
                val canvasScope = drawScope.a
                // When s3.f_2.b reports the scale equal to 0, the content is still drawn but no
                // line is.
                if (s3.f_2.b(this.scale, 0.0f)) {
                    return Unit
                }

                val lineThickness = canvasScope.getDensity() * this.scale
                // The y coordinate sits half the thickness above the bottom edge; with height 48,
                // density 2 and scale 1, the thickness is 2 and y is 47, and the line runs from x
                // 0 to the full width.
                val margin = java.lang.Float.intBitsToFloat(
                    (canvasScope.c() and 4294967295L).toInt(),
                ) - lineThickness / 2

                val startOffset = (0L or (java.lang.Float.floatToRawIntBits(0.0f).toLong() shl 32)) or
                    (4294967295L and java.lang.Float.floatToRawIntBits(margin).toLong())
                val rightEdge = canvasScope.c() shr 32
                val rightX = java.lang.Float.intBitsToFloat(rightEdge.toInt())
                val endOffset = (0L or (java.lang.Float.floatToRawIntBits(rightX).toLong() shl 32)) or
                    (4294967295L and java.lang.Float.floatToRawIntBits(margin).toLong())

                d2.d_2.l0(
                    drawScope,
                    border.b,
                    startOffset,
                    endOffset,
                    lineThickness,
                    0.0f,
                    496,
                )
                return Unit
            }
            3 -> {
                val placeable = this.context as s2.p1_2
                val placementScope = p1 as s2.o1_2
                return NfcCoilKt.c(this.scale, placeable, placementScope)
            }
            4 -> {
                // 绘制环形进度：完整的底环和按进度扫过的弧
                val arcState = this.context as gp.c1_2
                val canvas = p1 as d2.d_2
                val strokeWidthDp = 2.0f
                val radius = canvas.W(strokeWidthDp)
                val arcRadius = radius / 2.0f
                // Both coordinates of the start offset are half of the W result, so a result of 6
                // gives (3, 3).
                val startOffset = (0L or (java.lang.Float.floatToRawIntBits(arcRadius).toLong() shl 32)) or
                    (4294967295L and java.lang.Float.floatToRawIntBits(arcRadius).toLong())

                val canvasWidth = canvas.c() shr 32
                val widthX = java.lang.Float.intBitsToFloat(canvasWidth.toInt())
                val adjustedX = widthX - radius
                val canvasHeight = canvas.c() and 4294967295L
                val heightY = java.lang.Float.intBitsToFloat(canvasHeight.toInt())
                val adjustedY = heightY - radius
                // The second offset is the canvas size minus the full W result on each axis: a
                // 100x100 canvas with 6 gives (94, 94).
                val endOffset = (0L or (java.lang.Float.floatToRawIntBits(adjustedX).toLong() shl 32)) or
                    (4294967295L and java.lang.Float.floatToRawIntBits(adjustedY).toLong())

                val startAngle = -90.0f
                val fullCircle = 360.0f
                val strokeStyle = d2.h_2(radius, 0.0f, 0, 0, 30)
                // The full 360-degree ring uses arcState.r and is drawn before the progress arc,
                // so the arc is painted over it.
                canvas.X(
                    arcState.r,
                    startAngle,
                    fullCircle,
                    startOffset,
                    endOffset,
                    strokeStyle,
                )

                val progress = b4_2.k(this.scale, 0.0f, 1.0f)
                // A k result of 0.25 sweeps 90 degrees starting from -90.
                val sweepAngle = progress * fullCircle
                canvas.X(
                    arcState.g,
                    startAngle,
                    sweepAngle,
                    startOffset,
                    endOffset,
                    d2.h_2(
                        radius,
                        0.0f,
                        1,
                        0,
                        26,
                    ),
                )
                return Unit
            }
            else -> {
                // 逐帧推进播放时间，scale 为时间缩放比例
                val tickHolder = this.context as z.q1_2
                val frameTime = p1 as Long
                val isFinished = tickHolder.g()
                val tickTimer = tickHolder.g

                // Nothing happens while g() returns true.
                if (!isFinished) {
                    // Long.MIN_VALUE from p() marks an unset start time, so the first frame
                    // records its own time and sets a MutableState to true; later frames measure
                    // from that time.
                    if (tickTimer.p() == Long.MIN_VALUE) {
                        tickTimer.v(frameTime)
                        (tickHolder.a.b as androidx.compose.runtime.MutableState<Any?>).setValue(true)
                    }
                    var elapsedTime = frameTime - tickTimer.p()

                    // 按 scale 调整已流逝的时间
                    if (this.scale != 0.0f) {
                        // Elapsed time is divided by scale, so with scale 2 an elapsed 1000
                        // reaches F as 500.0; a zero scale skips the division, and h then receives
                        // true.
                        elapsedTime = nt.a_2.F(elapsedTime.toDouble() / this.scale)
                    }
                    tickHolder.n(elapsedTime)
                    tickHolder.h(elapsedTime, this.scale == 0.0f)
                }
                return Unit
            }
        }
    }
}
