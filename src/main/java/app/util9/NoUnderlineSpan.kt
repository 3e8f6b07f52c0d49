/*
 * Span that draws text in the paint's link color with underlining turned off.
 */
package app.util9

import android.text.TextPaint
import android.text.style.UnderlineSpan

internal class NoUnderlineSpan : UnderlineSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}
