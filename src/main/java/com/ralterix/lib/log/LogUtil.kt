package com.ralterix.lib.log

import android.util.Log

/** Error log of the request code. */
object LogUtil {
    private const val TAG = "ralterix"

    @JvmStatic
    fun e(title: String, content: String) {
        Log.e(TAG, "$title\n$content")
    }
}
