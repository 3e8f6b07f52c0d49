/*
 * Draws, when showShadow is set, a 16 dp band just above the top edge of the drawn area. The band
 * is a vertical gradient from transparent at its top to the given colour where it meets the
 * content.
 */
package app.account

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class BehindShadowDrawer(
    private val shadowColor: Long,
    private val showShadow: Boolean
) : (DrawScope) -> Unit {

    override fun invoke(drawScope: DrawScope) {
        // 在内容上方绘制从透明到阴影色的渐变
        if (showShadow) {
            val shadowSize = with(drawScope) { 16.dp.toPx() }
            val colors = listOf(
                Color.Transparent,
                Color(shadowColor.toULong())
            )
            // Negative so the band lies outside the bounds, spanning y = -shadowSize to 0.
            val shadowY = -shadowSize
            val width = drawScope.size.width
            drawScope.drawRect(
                Brush.verticalGradient(colors, shadowY, 0f),
                Offset(0f, shadowY),
                Size(width, shadowSize),
            )
        }
    }

}
