package app.account

class BehindShadowDrawer(
    private val shadowColor: Long,
    private val showShadow: Boolean
) : (d2.d_2) -> Unit {

    override fun invoke(drawScope: d2.d_2) {
        // 在内容上方绘制从透明到阴影色的渐变
        if (showShadow) {
            val shadowSize = drawScope.W(16)
            val colors = listOf(
                b2.w_2(b2.w_2.k),
                b2.w_2(shadowColor)
            )
            // The rectangle starts shadowSize above the top edge, so the gradient is drawn outside
            // the content bounds.
            val shadowY = -shadowSize
            // Width is the float in the high 32 bits. Offset and size below pack x or width high
            // and y or height low as raw float bits.
            val width = Float.fromBits((drawScope.c() shr 32).toInt())
            d2.d_2.n0(
                drawScope,
                n10.a0_2.l(colors, shadowY, 0f, 8),
                (0f.toRawBits().toLong() shl 32) or (shadowY.toRawBits().toLong() and 0xffffffffL),
                (width.toRawBits().toLong() shl 32) or (shadowSize.toRawBits().toLong() and 0xffffffffL),
                0f,
                null,
                120
            )
        }
    }

}
