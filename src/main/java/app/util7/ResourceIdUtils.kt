package app.util7

import android.content.res.Resources

/**
 * Turns dp into whole pixels with the system display density, rounding to the nearest pixel.
 */
object ResourceIdUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())
}
