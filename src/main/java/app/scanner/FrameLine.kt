package app.scanner

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draws one line of the scanner frame from [start] to [end]. Each point packs two floats into a
 * Long: x in the high 32 bits, y in the low 32 bits.
 */
fun drawFrameLine(scope: DrawScope, strokeWidth: Float, start: Long, end: Long) {
    scope.drawLine(Color.White, unpack(start), unpack(end), strokeWidth)
}

private fun unpack(point: Long): Offset =
    Offset(Float.fromBits((point shr 32).toInt()), Float.fromBits(point.toInt()))
