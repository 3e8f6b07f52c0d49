package app.reader5

import textutil.CommonUtils
import java.util.Locale

class FontSizeRemMapper(
    val mode: Int,
    val scale: Double,
) : (Any?) -> Any? {
    override operator fun invoke(input1: Any?): Any? {
        val m1 = input1 as RegexMatch

        // Mode 0 rewrites every font size inside the matched region.
        if (mode == 0) {
            // Each font-size match inside the region goes through a mode-1 mapper with the same
            // scale.
            return CommonUtils.replaceMatches(StylePatterns.fontSize, m1.getText(), FontSizeRemMapper(1, scale))
        }

        // A positive, finite size is converted to rem; anything else is left as it was.
        val value = m1.groupValues[1]
        val px = value.toDoubleOrNull()
            ?.takeIf { it.isFinite() && it > 0.0 } ?: return m1.getText()
        // 24 px with scale 16 gives 1.5 rem.
        val rem = px / scale
        return "font-size:" + rem.formatFont() + "rem"
    }

    private fun Double.formatFont(): String {
        // Three decimals with trailing zeros and the dot trimmed: 1.500 gives "1.5" and 2.000
        // gives "2". Locale.ROOT keeps the '.' separator.
        val scaledText = String.format(Locale.ROOT, "%.3f", this)
            .trimEnd('0')
            .trimEnd('.')
        return scaledText
    }
}
