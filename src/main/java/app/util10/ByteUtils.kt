package app.util10

import android.content.res.Resources

object ByteUtils {
    /** The width of the device's screen in pixels, in its current orientation. */
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
