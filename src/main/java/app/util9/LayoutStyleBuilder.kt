/*
 * Holds the output size, padding, margin and corner radius, plus two background colors read from
 * app resources when the object is created, and gives value equality over all of these fields. Two
 * instances with the same settings compare equal and produce the same hash. Because paddingSize,
 * itemMargin and roundSize are mutable, changing any of them afterwards changes both equality and
 * the hash.
 */
package app.util9

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP

/**
 * 绘制帮助类
 */
class LayoutStyleBuilder(val outWidth: Int, val outHeight: Int) {
    internal var paddingSize = 10
    internal var itemMargin = 15
    internal val backgroundColor = APP.instance!!.resources.getColor(R.color.colorPrimary)
    internal val backgroundColorDark = APP.instance!!.resources.getColor(R.color.gray_07_dark)
    internal var roundSize = 0f

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayoutStyleBuilder) return false
        return outWidth == other.outWidth &&
                outHeight == other.outHeight &&
                paddingSize == other.paddingSize &&
                itemMargin == other.itemMargin &&
                backgroundColor == other.backgroundColor &&
                backgroundColorDark == other.backgroundColorDark &&
                roundSize.compareTo(other.roundSize) == 0
    }

    override fun hashCode(): Int {
        var result = outWidth.hashCode()
        result = result * 31 + outHeight.hashCode()
        result = result * 31 + paddingSize.hashCode()
        result = result * 31 + itemMargin.hashCode()
        result = result * 31 + backgroundColor.hashCode()
        result = result * 31 + backgroundColorDark.hashCode()
        result = result * 31 + roundSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "Builder(outWidth=$outWidth, outHeight=$outHeight, paddingSize=$paddingSize, itemMargin=$itemMargin, " +
                "backgroundColor=$backgroundColor, backgroundColorDark=$backgroundColorDark, roundSize=$roundSize)"
    }
}
