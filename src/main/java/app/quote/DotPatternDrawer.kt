/*
 * Paints a decorative pattern onto a Compose canvas, and the instance itself is the draw block,
 * since it is a (DrawScope) -> Unit. Mode 0 draws two concentric circles at the canvas centre. Any
 * other mode fills the canvas with the first colour and lays a row of rounded bars in the second
 * colour over it. Bar positions are worked out in dp and scaled by density only when the bars are
 * drawn.
 */
package app.quote

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.reader5.Stripe

/**
 * The two colours are Long values that are reinterpreted as Compose packed ULong colours, so their
 * bits must follow that encoding.
 */
class DotPatternDrawer(
    val mode: Int,
    val firstColor: Long,
    val secondColor: Long,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        when (mode) {
            0 -> {
                // The base radius is half the shorter side, so it fits the canvas before the Dp
                // padding is added.
                val radius = drawScope.size.minDimension / 2f
                drawScope.drawCircle(Color(firstColor.toULong()), radius + with(drawScope) { innerSpacing.toPx() })
                // This circle is drawn second and covers the first wherever they overlap, so the
                // first circle shows as a ring only when innerSpacing is larger than outlineWidth.
                drawScope.drawCircle(Color(secondColor.toULong()), radius + with(drawScope) { outlineWidth.toPx() })
            }
            else -> {
                drawScope.drawRect(Color(firstColor.toULong()))
                // Pixel sizes are divided by density to get dp, and all layout below uses dp.
                val intrinsicWidth = (drawScope.size.height / drawScope.density).toDouble()
                val intrinsicHeight = (drawScope.size.width / drawScope.density).toDouble()
                // Line height and the gap between lines
                val lineHeight = 26.0
                // The 40 dp stride used below equals lineHeight plus lineGap.
                val lineGap = 14.0
                val stripeCount: List<Stripe> = if (
                    !intrinsicWidth.isFinite() || !intrinsicHeight.isFinite() ||
                    intrinsicWidth <= 0.0 || intrinsicHeight <= 0.0 ||
                    !lineHeight.isFinite() || !lineGap.isFinite()
                ) {
                    emptyList()
                } else {
                    // The margins are 8% of intrinsicWidth on each side and 12% of intrinsicHeight
                    // top and bottom.
                    val left = intrinsicWidth * 0.08
                    val top = intrinsicHeight * 0.12
                    val usableWidth = intrinsicWidth - left * 2
                    val usableHeight = intrinsicHeight - top * 2
                    if (usableWidth < 26.0 || usableHeight <= 0) {
                        emptyList()
                    } else {
                        // For example, intrinsicWidth 300 gives left 24 and usableWidth 252, so
                        // (252 − 26) / 40 = 5.65, which truncates to 5, plus 1 gives 6 bars.
                        val stripeCount = ((usableWidth - 26.0) / 40.0).toInt() + 1
                        // At least two bars are required, which means usableWidth must be 66 dp or
                        // more.
                        if (stripeCount >= 2) {
                            (0 until stripeCount)
                                .map { index ->
                                    // The last line is drawn shorter
                                    val height = if (index == stripeCount - 1 && stripeCount > 1) usableHeight * 0.58 else usableHeight
                                    // Each bar's left edge moves 40 dp further along, and all bars
                                    // share the same top.
                                    Stripe(
                                        left + index * 40.0,
                                        top,
                                        height,
                                    )
                                }
                        } else {
                            emptyList()
                        }
                    }
                }
                // Bar width comes from stripe.width, and the height is fixed at 26 dp with 4 dp
                // corners. Each value is multiplied by density to get pixels.
                stripeCount.forEach { stripe ->
                    drawScope.drawRoundRect(
                        color = Color(secondColor.toULong()),
                        topLeft = Offset((stripe.left * drawScope.density).toFloat(), (stripe.top * drawScope.density).toFloat()),
                        size = Size((stripe.width * drawScope.density).toFloat(), (drawScope.density * 26.0).toFloat()),
                        cornerRadius = CornerRadius(drawScope.density * 4f, drawScope.density * 4f),
                    )
                }
            }
        }
    }
}
