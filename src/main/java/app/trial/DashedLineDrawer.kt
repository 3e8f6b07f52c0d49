/*
 * Draws two crossing diagonals on the canvas with the given color and stroke width, as a function
 * object that receives the canvas. Each point is packed into one Long, with the raw bits of the x
 * float in the high 32 bits and the y float in the low 32 bits. The far corner's x and y are
 * unpacked the same way from the high and low halves of canvas.c().
 */
package app.trial

// 在画布上绘制两条交叉的对角线
class DashedLineDrawer(private val color: Long, private val strokeWidth: Float) :
    Function1<d2.d_2, Unit> {
    /**
     * Both calls to u0 pass the same strokeWidth and the trailing 1 and 480. With cx and cy as the
     * halves of c(), the first line runs from (0,0) to (cx,cy) and the second from (cx,0) to
     * (0,cy).
     */
    override fun invoke(canvas: d2.d_2): Unit {
        // 左上角到右下角
        d2.d_2.u0(canvas, color, ((java.lang.Float.floatToRawIntBits(
            0.0f
        )
                .toLong() shl 32) or (java.lang.Float.floatToRawIntBits(0.0f)
            .toLong() and 0xFFFFFFFFL)), ((java.lang.Float.floatToRawIntBits(
            java.lang.Float.intBitsToFloat((canvas.c() shr 32).toInt())
        )
            .toLong() shl 32) or (java.lang.Float.floatToRawIntBits(
            java.lang.Float.intBitsToFloat((canvas.c() and 0xFFFFFFFFL).toInt())
        )
            .toLong() and 0xFFFFFFFFL)), strokeWidth, 1, 480)
        // 右上角到左下角
        d2.d_2.u0(canvas, color, ((java.lang.Float.floatToRawIntBits(
            java.lang.Float.intBitsToFloat((canvas.c() shr 32).toInt())
        )
                .toLong() shl 32) or (java.lang.Float.floatToRawIntBits(0.0f)
            .toLong() and 0xFFFFFFFFL)), ((java.lang.Float.floatToRawIntBits(
            0.0f
        )
            .toLong() shl 32) or (java.lang.Float.floatToRawIntBits(
            java.lang.Float.intBitsToFloat((canvas.c() and 0xFFFFFFFFL).toInt())
        )
            .toLong() and 0xFFFFFFFFL)), strokeWidth, 1, 480)
        return Unit
    }
}
