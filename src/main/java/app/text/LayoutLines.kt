package app.text

import android.text.Layout

object LayoutLines {
    /**
     * The line of [offset]. An offset on a line break belongs to the line that ends there when
     * [upstream], and to the line that starts there otherwise.
     */
    @JvmStatic
    fun lineForOffset(layout: Layout, offset: Int, upstream: Boolean): Int {
        if (!upstream) {
            return layout.getLineForOffset(offset)
        }
        val line = layout.getLineForOffset(offset)
        val lineStart = layout.getLineStart(line)
        val lineEnd = layout.getLineEnd(line)
        if (lineStart != offset && lineEnd != offset) {
            return line
        }
        if (lineStart == offset) {
            return if (line > 0) line - 1 else line
        }
        return line
    }
}
